/*
 * Sells point bundles for real money through the PayUmoney SDK and credits them to the signed-in
 * user's Firebase record. A click sets one pending bundle flag and disables every buy button. It
 * then builds payment parameters priced at base plus two percent and posts them to a hash server
 * through Volley. When a non-empty hash comes back, the SDK payment screen starts, and its outcome
 * reaches onActivityResult, which either credits each flagged bundle through addpoints or clears
 * all flags. The pending flags, the buttons and the shared progress dialog carry the state across
 * these asynchronous steps.
 */
package com.fennonix.www.bidlow;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.payumoney.core.PayUmoneyConfig;
import com.payumoney.core.PayUmoneySdkInitializer;
import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;
import com.payumoney.sdkui.ui.utils.ResultModel;

import java.util.Date;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyPoints extends AppCompatActivity {

    /**
     * Nine buy buttons, one per bundle; the field names give the points credited, while the layout
     * ids they are bound to in onCreate use different labels.
     */
    Button points10Button, points20Button, points50Button, points100Button, points200Button, points1000Button, points2000Button, points10000Button, points6000Button;
    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
    /**
     * The Firebase user is read when the activity object is constructed, so opening this screen
     * with nobody signed in throws NullPointerException here, before onCreate runs. email and
     * mnumber can be null, and launchPaymentFlow branches on email.
     */
    String uid = Objects.requireNonNull(user).getUid();
    String  email = user.getEmail();
    String mnumber = user.getPhoneNumber();
    String name;
    TextView textView;

    ////////////////////////////////////// firebase db
    DatabaseReference rootref = FirebaseDatabase.getInstance().getReference();
    DatabaseReference userdatabase = rootref.child("users");
    /**
     * Every reference below hangs under users/<uid>: Points holds the balance as a number, and
     * Transactions collects one text entry per purchase and also supplies the transaction ids.
     */
    final DatabaseReference databaseReference = userdatabase.child(uid);
    final DatabaseReference namedbr = databaseReference.child("Name");
    final DatabaseReference aadhaarReference = databaseReference.child("Aadhhar");
    DatabaseReference pointsref = databaseReference.child("Points");
    DatabaseReference transactionsref = databaseReference.child("Transactions");
    private ProgressDialog progressDialog;
    /**
     * One flag per bundle, set by its own click handler and read in onActivityResult to decide
     * which amount to credit after a successful payment. Every failure and cancel path clears all
     * nine, so a later success does not credit an earlier abandoned bundle.
     */
    boolean pending10Points=false,pending20Points=false,pending50Points=false
            ,pending100Points=false,pending200Points=false,pending1000Points=false,pending2000Points=false
            ,pending10000Points=false,pending6000Points=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the fade animations to the transition into this screen.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_buy_points);

        points10Button = findViewById(R.id.doller2);
        points20Button= findViewById(R.id.doller5);
        points50Button = findViewById(R.id.doller10);
        points100Button= findViewById(R.id.doller20);
        points200Button = findViewById(R.id.doller50);
        points1000Button= findViewById(R.id.doller100);
        points2000Button = findViewById(R.id.doller200);
        points10000Button= findViewById(R.id.doller400);
        points6000Button= findViewById(R.id.doller);
        // A single non-cancelable spinner is shared by the hash request and by the crediting step;
        // the user cannot dismiss it, so it stays up until code calls cancel.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Please Wait.....");
        progressDialog.setCancelable(false);



        // Every handler follows the same order: press animation, spinner, its own pending flag,
        // then launchPaymentFlow with a fee-adjusted base price and a fresh transaction id. The
        // flag is set first because an exception inside launchPaymentFlow clears it again.
        points10Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animb(points10Button);
                progressDialog.show();
                pending10Points=true;
                // Bundles are priced at half their point count before the fee: 10 points pass base
                // 5, which getprice turns into about 5.1.
                launchPaymentFlow("10 Points",getprice(5),gettransectionID());
            }
        });
        points20Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animb(points20Button);
                progressDialog.show();
                pending20Points=true;
                launchPaymentFlow("20 Points",getprice(10),gettransectionID());
            }
        });
        points50Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animb(points50Button);
                progressDialog.show();
                pending50Points=true;
                launchPaymentFlow("50 Points",getprice(25),gettransectionID());
            }
        });
        points100Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animb(points100Button);
                progressDialog.show();
                pending100Points=true;
                launchPaymentFlow("100 Points",getprice(50),gettransectionID());
            }
        });
        points200Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animb(points200Button);
                progressDialog.show();
                pending200Points=true;
                launchPaymentFlow("200 Points",getprice(100),gettransectionID());
            }
        });
        points1000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animb(points1000Button);
                progressDialog.show();
                pending1000Points=true;
                launchPaymentFlow("1000 Points",getprice(500),gettransectionID());
            }
        });
        points2000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animb(points2000Button);
                progressDialog.show();
                pending2000Points=true;
                launchPaymentFlow("2000 Points",getprice(1000),gettransectionID());
            }
        });
        points10000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animb(points10000Button);
                progressDialog.show();
                pending10000Points=true;
                launchPaymentFlow("10000 Points",getprice(5000),gettransectionID());
            }
        });
        points6000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animb(points6000Button);
                progressDialog.show();
                pending6000Points=true;
                launchPaymentFlow("6000 Points", getprice(3000), gettransectionID());
            }
        });


    }
    /**
     * push().getKey() creates a new unique child key under Transactions on the client without
     * writing anything, so each click sends a distinct txnId to the SDK.
     */
    private String gettransectionID() {
        return transactionsref.push().getKey();
    }
    /**
     * The two branches match except for the email passed to the builder, so a change to one must
     * be repeated in the other.
     */
    private void launchPaymentFlow(String product, float price,String tranId) {
        // The account email is used when present; otherwise the else branch sends a fixed fallback
        // email, so the builder always receives one.
        if (email != null && !email.isEmpty()) {
            // Buttons stay disabled until the hash request answers or setup throws, which keeps a
            // second bundle from being flagged while one payment is being prepared.
            points10Button.setEnabled(false);
            points20Button.setEnabled(false);
            points50Button.setEnabled(false);
            points100Button.setEnabled(false);
            points200Button.setEnabled(false);
            points1000Button.setEnabled(false);
            points2000Button.setEnabled(false);
            points10000Button.setEnabled(false);
            points6000Button.setEnabled(false);
            // PayUmoneyConfig is a shared singleton, so the title and done-button text set here
            // apply to the next payment screen that opens; for the 200-point bundle they read "Add
            // 200 Points" and Pay with amount 102.0.
            PayUmoneyConfig payUmoneyConfig = PayUmoneyConfig.getInstance();
            payUmoneyConfig.setPayUmoneyActivityTitle("Add " + product);
            payUmoneyConfig.setDoneButtonText("Pay \u20B9 " + price);

            // All ten user-defined fields are set to empty strings; the built parameters are what
            // calculateHashInServer posts to the hash server and what the payment later uses.
            PayUmoneySdkInitializer.PaymentParam.Builder builder = new PayUmoneySdkInitializer.PaymentParam.Builder();
            builder.setAmount(String.valueOf(price))                          // Payment amount
                    .setTxnId(tranId)                        // Transaction ID
                    .setPhone(mnumber)                   // User Phone number
                    .setProductName(product)             // Product Name or description
                    .setFirstName(getname())                          // User First name
                    .setEmail(email)              // User Email ID
                    .setsUrl(SURL)                   // Success URL (surl)
                    .setfUrl(FURL)                //Failure URL (furl)
                    .setUdf1("")
                    .setUdf2("")
                    .setUdf3("")
                    .setUdf4("")
                    .setUdf5("")
                    .setUdf6("")
                    .setUdf7("")
                    .setUdf8("")
                    .setUdf9("")
                    .setUdf10("")
                    .setIsDebug(DEBUG)                              // Integration environment - true (Debug)/ false(Production)
                    .setKey(MERCHANT_KEY)                        // Merchant key
                    .setMerchantId(MERCHANT_ID);           // Merchant ID

            // build() and the request setup can throw; the catch undoes the click by hiding the
            // spinner, clearing every pending flag and re-enabling all buttons. Network failures
            // do not land here, because they arrive later in the Volley error listener.
            PayUmoneySdkInitializer.PaymentParam mPaymentParams = null;
            try {
                mPaymentParams = builder.build();
                calculateHashInServer(mPaymentParams);
            } catch (Exception e) {
                Toast.makeText(this, "Error! " + e.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.cancel();
                pending10Points=false;pending20Points=false;pending50Points=false
                        ;pending100Points=false;pending200Points=false;pending1000Points=false;pending2000Points=false
                        ;pending10000Points=false;pending6000Points=false;
                points10Button.setEnabled(true);
                points20Button.setEnabled(true);
                points50Button.setEnabled(true);
                points100Button.setEnabled(true);
                points200Button.setEnabled(true);
                points1000Button.setEnabled(true);
                points2000Button.setEnabled(true);
                points10000Button.setEnabled(true);
                points6000Button.setEnabled(true);
            }


        }
        else {
            // Same flow as the branch above, with a fixed email in place of the missing account
            // email.
            points10Button.setEnabled(false);
            points20Button.setEnabled(false);
            points50Button.setEnabled(false);
            points100Button.setEnabled(false);
            points200Button.setEnabled(false);
            points1000Button.setEnabled(false);
            points2000Button.setEnabled(false);
            points10000Button.setEnabled(false);
            points6000Button.setEnabled(false);
            PayUmoneyConfig payUmoneyConfig = PayUmoneyConfig.getInstance();
            payUmoneyConfig.setPayUmoneyActivityTitle("Add " + product);
            payUmoneyConfig.setDoneButtonText("Pay \u20B9 " + price);

            PayUmoneySdkInitializer.PaymentParam.Builder builder = new PayUmoneySdkInitializer.PaymentParam.Builder();
            builder.setAmount(String.valueOf(price))                          // Payment amount
                    .setTxnId(tranId)                        // Transaction ID
                    .setPhone(mnumber)                   // User Phone number
                    .setProductName(product)             // Product Name or description
                    .setFirstName(getname())                          // User First name
                    .setEmail("buyer@mail.example")              // Fallback email when the user has none
                    .setsUrl(SURL)                   // Success URL (surl)
                    .setfUrl(FURL)                //Failure URL (furl)
                    .setUdf1("")
                    .setUdf2("")
                    .setUdf3("")
                    .setUdf4("")
                    .setUdf5("")
                    .setUdf6("")
                    .setUdf7("")
                    .setUdf8("")
                    .setUdf9("")
                    .setUdf10("")
                    .setIsDebug(DEBUG)                              // Integration environment - true (Debug)/ false(Production)
                    .setKey(MERCHANT_KEY)                        // Merchant key
                    .setMerchantId(MERCHANT_ID);           // Merchant ID

            PayUmoneySdkInitializer.PaymentParam mPaymentParams = null;
            try {
                mPaymentParams = builder.build();
                calculateHashInServer(mPaymentParams);
            } catch (Exception e) {
                Toast.makeText(this, "Error! " + e.getMessage(), Toast.LENGTH_LONG).show();
                progressDialog.cancel();
                pending10Points=false;pending20Points=false;pending50Points=false
                        ;pending100Points=false;pending200Points=false;pending1000Points=false;pending2000Points=false
                        ;pending10000Points=false;pending6000Points=false;
                points10Button.setEnabled(true);
                points20Button.setEnabled(true);
                points50Button.setEnabled(true);
                points100Button.setEnabled(true);
                points200Button.setEnabled(true);
                points1000Button.setEnabled(true);
                points2000Button.setEnabled(true);
                points10000Button.setEnabled(true);
                points6000Button.setEnabled(true);
            }
        }


    }


    /**
     * Supplies the payment's first name: the account's display name, or "No name" when it is null
     * or empty.
     */
    private String getname() {
        if (user.getDisplayName() == null || user.getDisplayName().isEmpty() || user.getDisplayName().equals("")) {
            return "No name";
        } else {
            return user.getDisplayName();
        }
    }



    /**
     * These go into every payment through the builder: merchant id and key identify the merchant,
     * DEBUG false selects the production environment, and SURL and FURL are handed to the SDK as
     * its success and failure addresses.
     */
    public static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    public static final String MERCHANT_KEY = "YOUR_MERCHANT_KEY";
    /**
     * Endpoint that calculateHashInServer posts to; its reply must be a JSON object carrying the
     * hash as a string under "result".
     */
    public static final String MONEY_HASH ="https://payments.example/PayUMoneyHash.php";

    public static final boolean DEBUG = false;
    public static final String SURL = "https://www.payumoney.com/mobileapp/payumoney/success.php";
    public static final String FURL = "https://www.payumoney.com/mobileapp/payumoney/failure.php";



    /**
     * This method generates hash from server.
     *
     * @param mPaymentParams payments params used for hash generation
     */
    private void calculateHashInServer(final PayUmoneySdkInitializer.PaymentParam mPaymentParams) {
        // Posts the payment fields as a form request; the hash in the reply is what
        // PayUmoneyFlowManager needs, and without it the payment screen is never opened.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, MONEY_HASH, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Buttons come back on as soon as any reply arrives, whether or not it holds a
                // usable hash.
                points10Button.setEnabled(true);
                points20Button.setEnabled(true);
                points50Button.setEnabled(true);
                points100Button.setEnabled(true);
                points200Button.setEnabled(true);
                points1000Button.setEnabled(true);
                points2000Button.setEnabled(true);
                points10000Button.setEnabled(true);
                points6000Button.setEnabled(true);
                String merchantHash = "";
                try {
                    // A reply that is not JSON or lacks a string "result" leaves merchantHash
                    // empty, which falls into the "Check Network!" branch below.
                    JSONObject json = new JSONObject(response);
                    merchantHash = json.getString("result");
                } catch (JSONException e) {
                    merchantHash = "";
                    e.printStackTrace();
                    progressDialog.cancel();
                }

                // An empty hash ends the attempt: all pending flags are cleared and no payment
                // screen starts.
                if (merchantHash.isEmpty() || merchantHash.equals("")) {

                    Toast.makeText(BuyPoints.this, "Check Network!", Toast.LENGTH_SHORT).show();
                    pending10Points=false;pending20Points=false;pending50Points=false
                            ;pending100Points=false;pending200Points=false;pending1000Points=false;pending2000Points=false
                            ;pending10000Points=false;pending6000Points=false;
                    progressDialog.cancel();
                } else {
                    mPaymentParams.setMerchantHash(merchantHash);
                    progressDialog.cancel();
                    // The spinner is cancelled first because the SDK opens its own screen; its
                    // outcome returns to onActivityResult under REQUEST_CODE_PAYMENT.
                    PayUmoneyFlowManager.startPayUMoneyFlow(mPaymentParams, BuyPoints.this, R.style.PayUMoney, true);


                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts, server errors and lost connections undo the click the same way a setup
                // error does; only NoConnectionError gets the network message.
                progressDialog.cancel();
                points10Button.setEnabled(true);
                points20Button.setEnabled(true);
                points50Button.setEnabled(true);
                points100Button.setEnabled(true);
                points200Button.setEnabled(true);
                points1000Button.setEnabled(true);
                points2000Button.setEnabled(true);
                points10000Button.setEnabled(true);
                points6000Button.setEnabled(true);
                pending10Points=false;pending20Points=false;pending50Points=false
                        ;pending100Points=false;pending200Points=false;pending1000Points=false;pending2000Points=false
                        ;pending10000Points=false;pending6000Points=false;
                if (error instanceof NoConnectionError) {
                    Toast.makeText(BuyPoints.this, "Check Network!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BuyPoints.this, "Error! " + error.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {


                // The POST body is the parameter map of the payment built in launchPaymentFlow, so
                // the server hashes the fields that payment was built with.
                return mPaymentParams.getParams();
            }
        };

        // A new request queue is created on each call; the request runs in the background and
        // Volley delivers both listeners on the main thread.
        RequestQueue requestQueue = Volley.newRequestQueue(BuyPoints.this);
        requestQueue.add(stringRequest);
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the SDK's request code is handled here. RESULT_OK with data carries a
        // TransactionResponse or a ResultModel under "result", while RESULT_CANCELED is handled
        // below as a cancelled payment.
        if (requestCode == PayUmoneyFlowManager.REQUEST_CODE_PAYMENT && resultCode == RESULT_OK && data != null) {
            // getParcelableExtra returns null when the key is absent, which the null checks below
            // depend on.
            TransactionResponse transactionResponse = data.getParcelableExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE);
            ResultModel resultModel = data.getParcelableExtra("result");
// Check which object is non-null

            if (transactionResponse != null && transactionResponse.getPayuResponse() != null) {


                // Only a SUCCESSFUL status credits points; CANCELLED and FAILED show a message and
                // clear every flag.
                if (transactionResponse.getTransactionStatus().equals(TransactionResponse.TransactionStatus.SUCCESSFUL)) {
                    //Success Transaction
                    Toast.makeText(this, "Payment Successful!", Toast.LENGTH_SHORT).show();
                    ////////////////////    Adding points
                    progressDialog.show();
                    // Each set flag is credited and cleared in turn; because a click sets only its
                    // own flag and every failure clears all, one addpoints call normally runs,
                    // e.g. pending200Points leads to addpoints(200).
                    if(pending10Points){addpoints(10);pending10Points=false;}
                    if(pending20Points){addpoints(20);pending20Points=false;}
                    if(pending50Points){addpoints(50);pending50Points=false;}
                    if(pending100Points){addpoints(100);pending100Points=false;}
                    if(pending200Points){addpoints(200);pending200Points=false;}
                    if(pending1000Points){addpoints(1000);pending1000Points=false;}
                    if(pending2000Points){addpoints(2000);pending2000Points=false;}
                    if(pending10000Points){addpoints(10000);pending10000Points=false;}
                    if(pending6000Points){addpoints(6000);pending6000Points=false;}

                } else if (transactionResponse.getTransactionStatus().equals(TransactionResponse.TransactionStatus.CANCELLED)) {
                    //Cancelled Transaction
                    Toast.makeText(this, "Payment Cancelled", Toast.LENGTH_SHORT).show();
                    pending10Points=false;pending20Points=false;pending50Points=false
                            ;pending100Points=false;pending200Points=false;pending1000Points=false;pending2000Points=false
                            ;pending10000Points=false;pending6000Points=false;

                } else if (transactionResponse.getTransactionStatus().equals(TransactionResponse.TransactionStatus.FAILED)) {
                    //Failure Transaction
                    Toast.makeText(this, "Payment Failed", Toast.LENGTH_SHORT).show();
                    pending10Points=false;pending20Points=false;pending50Points=false
                            ;pending100Points=false;pending200Points=false;pending1000Points=false;pending2000Points=false
                            ;pending10000Points=false;pending6000Points=false;
                }
            } else if (resultModel != null && resultModel.getError() != null) {
                // The SDK reported an error instead of a transaction; nothing is credited and
                // every flag is cleared.
                Toast.makeText(this, "Error !", Toast.LENGTH_SHORT).show();
                pending10Points=false;pending20Points=false;pending50Points=false
                        ;pending100Points=false;pending200Points=false;pending1000Points=false;pending2000Points=false
                        ;pending10000Points=false;pending6000Points=false;
            } else {
                // Reached when RESULT_OK arrives with neither a usable transaction nor an error
                // model; it is handled like an error.
                Toast.makeText(this, "Error!", Toast.LENGTH_SHORT).show();
                pending10Points=false;pending20Points=false;pending50Points=false
                        ;pending100Points=false;pending200Points=false;pending1000Points=false;pending2000Points=false
                        ;pending10000Points=false;pending6000Points=false;
            }
        }
        else if (requestCode == PayUmoneyFlowManager.REQUEST_CODE_PAYMENT && resultCode == RESULT_CANCELED) {
            // No data is read on cancel; clearing the flags keeps this bundle from being credited
            // by a later successful payment.
            Toast.makeText(this, "Payment Cancelled", Toast.LENGTH_SHORT).show();
            pending10Points=false;pending20Points=false;pending50Points=false
                    ;pending100Points=false;pending200Points=false;pending1000Points=false;pending2000Points=false
                    ;pending10000Points=false;pending6000Points=false;
        }

    }
    /**
     * Records the purchase, then adds the points to the stored balance by reading it once and
     * writing the sum back. The Transactions entry is written first, whether or not the balance
     * update later succeeds.
     */
    private void addpoints(final int points){
        long currenttime = new Date().getTime();
        // Produces entries shaped like "<yyyy-MM-dd HH:mm:ss> Buy 200 Points." in the device's
        // local time.
        String dateString = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date(currenttime)).toString();
        transactionsref.push().setValue(dateString +" Buy "+points+" Points.");
        // The balance is read a single time rather than observed, so this listener fires once with
        // the current value.
        pointsref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing Points node is treated like a zero balance and is simply set to the
                // bought amount.
                if (dataSnapshot.getValue() != null) {
                    // The stored number is read as Long and converted to int through its string
                    // form; a value outside the int range makes parseInt throw.
                    int curpoints = Integer.parseInt(String.valueOf(dataSnapshot.getValue(Long.class)));
                    // A zero balance is overwritten with the bought amount, and the spinner and
                    // message do not wait for that write to complete.
                    if (curpoints==0){
                        pointsref.setValue(points);
                        progressDialog.cancel();
                        Toast.makeText(BuyPoints.this, points + " Points Added!", Toast.LENGTH_SHORT).show();

                    }
                    else {
                        // Example: a stored balance of 40 plus a 20-point purchase writes 60.
                        curpoints = curpoints + points;
                        // In this branch the spinner and message wait for the write to finish, and
                        // a failed write shows a contact message instead of the success toast.
                        pointsref.setValue(curpoints).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()){
                                    progressDialog.cancel();
                                    Toast.makeText(BuyPoints.this, points + " Points Added!", Toast.LENGTH_SHORT).show();

                                }
                                else {
                                    progressDialog.cancel();
                                    Toast.makeText(BuyPoints.this, "Error! Please contact Us.", Toast.LENGTH_SHORT).show();

                                }
                            }
                        });

                    }
                }
                else {
                    pointsref.setValue(points);
                    progressDialog.cancel();
                    Toast.makeText(BuyPoints.this, points + " Points Added!", Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled read leaves the balance unchanged and only shows a contact message.
                Toast.makeText(BuyPoints.this, "Error! Please contact Us.", Toast.LENGTH_SHORT).show();

            }
        });


    }
    /**
     * Only delegates to the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Plays the press animation on the tapped button; it changes only how the button looks.
     */
    public void animb (Button b){
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.button_press_anim);
        b.startAnimation(animation);
    }

    // Adds a 2% fee to the base price
    private float getprice(int i) {
        // The int base is widened to float before the fee is added, so getprice(100) gives 100 + 2
        // = 102.0, which appears on the done button and is sent as amount "102.0".
        float actprice= i;
        actprice= actprice + 0.02F * actprice;
        return actprice;
    }


}
