/*
 * Collects a name and an email, then signs the user in by phone through FirebaseUI and stores the
 * profile in Firebase. The Done button checks both fields, and only when both are non-empty does
 * it launch the phone sign-in screen, whose result comes back through onActivityResult. A
 * successful sign-in starts a chain of dependent Firebase calls: set the account email, write the
 * name to the database, set the display name, then mark the user as applied and activated, record
 * the phone number, store a Login flag in shared preferences and open Home. A failure along the
 * chain logs a tagged message under the Errors node and signs the user out. On creation the screen
 * also asks for storage and location permissions.
 */
package com.fennonix.www.bidlow.startup;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.fennonix.www.bidlow.Home;
import com.fennonix.www.bidlow.R;

import io.branch.referral.Branch;

import java.util.Arrays;
import java.util.List;

public class MoreUserData extends Activity {
    private TextView textViewemail, title, textViewname, textViewaadhhar;
    private EditText editTextemail, editTextname, editTextaadhhar;
    ProgressDialog progressDialog1;
    private Button done;
    private boolean applied = false;
    /**
     * namesave and emailsave record whether each field passed the check on the current Done click,
     * and donable reads them to decide whether sign-in may start.
     */
    private boolean namesave = false,aadhharnosave = false;
    private boolean aadhharup = false;
    private boolean emailsave = false;
    /**
     * Both references are built when the activity is constructed: the database root and its Errors
     * child, where reportErrorToDB appends entries.
     */
    DatabaseReference rootref = FirebaseDatabase.getInstance().getReference();
    DatabaseReference Errors = rootref.child("Errors");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the screen enters with the fade animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_user_data);
        textViewemail = findViewById(R.id.emaildisplay);
        editTextemail = findViewById(R.id.emailinput);
        title = findViewById(R.id.titlel);
        done = findViewById(R.id.donebtn);
        editTextname = findViewById(R.id.nameinput);
        textViewname = findViewById(R.id.namet);
        // The dialog cannot be dismissed by the user, so each success or failure path after
        // sign-in calls cancel on it itself.
        progressDialog1 = new ProgressDialog(this);
        progressDialog1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog1.setMessage("Please Wait.....");
        progressDialog1.setCancelable(false);
        // The permission prompt runs when the screen opens, whether or not Done is ever pressed.
        checkFilePermissions();

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The press animation only plays on the button and does not delay the save, which
                // runs straight after it.
                animb(done);
                saveeverything();
            }
        });
    }
    private void donable(){
        // Both flags are reset at the start of each click, so sign-in starts only when this click
        // found both fields filled. With both filled, the call from savename sees emailsave still
        // false and does nothing, and the call from saveemail finds both true and launches sign-in
        // once.
        if (namesave&&emailsave) {
            Startloginflow();
        }
    }
    /**
     * Request code that marks the FirebaseUI sign-in result in onActivityResult.
     */
    private static final int RC_SIGN_IN = 123;
    private void Startloginflow(){
        // Phone number is the only sign-in method offered.
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.PhoneBuilder().build()
        );
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Sign-in opens only when nobody is signed in. If a session already exists, Done checks
        // the fields and then does nothing more.
        if (user == null) {
            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(providers)
                            .setLogo(R.drawable.bidicon)
                            .setTosAndPrivacyPolicyUrls("https://www.appmaker.example/tac-of-bid-low","https://www.appmaker.example/privacy-policies-of-bid-low")
                            .build(),
                    RC_SIGN_IN);
        }
    }
    private void saveemail(){
        String emailtext = String.valueOf(editTextemail.getText());
        // Any non-empty text passes, including spaces, and the format of the address is not
        // checked here. An invalid address is only caught later, when updateEmail fails.
        if (!emailtext.isEmpty()) {
            emailsave = true;
            donable();
            // An empty email turns the field red and puts the prompt in the title. Because
            // saveemail runs after savename, its message replaces the name message when both
            // fields are empty.
            editTextemail.setBackground(getResources().getDrawable(R.drawable.green_bg));
        }else
        {
            title.setText("Please enter your Email!");
            title.setTextColor(getResources().getColor(R.color.red_400));
            editTextemail.setBackground(getResources().getDrawable(R.drawable.radish));
        }
    }
    private void saveeverything() {
        // Resetting here means a field that was filled on an earlier click but is cleared now
        // blocks sign-in.
        namesave = emailsave = false;
        // The name is checked before the email, which fixes which error message ends up in the
        // title.
        savename();
        saveemail();
    }
    private void savename()
    {
        String nametext = String.valueOf(editTextname.getText());
        // Only emptiness is checked, so a name made only of spaces passes.
        if (!nametext.isEmpty()) {
            namesave = true;
            editTextname.setBackground(getResources().getDrawable(R.drawable.green_bg));
            donable();
        }else {
            title.setText("Please enter your Name!");
            title.setTextColor(getResources().getColor(R.color.red_400));
            editTextname.setBackground(getResources().getDrawable(R.drawable.radish));
        }
    }
    private static int PICK_IMAGE_REQUEST;

    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Opens a picker for any image type. The two pickers differ only in the request code, 111
        // here and 222 below, so a result can be told apart by which one asked.
        startActivityForResult(Intent.createChooser(intent,"Select Picture"), 111);
    }
    private void showFileChooser2() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Select Picture"), 222);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // Null when the user left the sign-in screen without finishing, which the failure
            // branch below relies on.
            IdpResponse response = IdpResponse.fromResultIntent(data);

            if (resultCode == RESULT_OK) {
                // Shown before the Firebase chain starts, and cancelled at each point where the
                // chain ends.
                progressDialog1.show();
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                final String uid = user.getUid();
                user.getPhoneNumber();
                // The text fields are read now, at the time of the result, so edits made while the
                // sign-in screen was open are included.
                final String email = String.valueOf(editTextemail.getText());
                final String username = String.valueOf(editTextname.getText());
                if (uid!=null) {
                    // Ties the Branch referral session to the Firebase uid and records a "refered"
                    // event for this user.
                    Branch.getInstance().setIdentity(uid);
                    Branch.getInstance().userCompletedAction("refered");
                    DatabaseReference rootref = FirebaseDatabase.getInstance().getReference();
                    final DatabaseReference userRef = rootref.child("users").child(uid);
                    final DatabaseReference notiTokenRef = userRef.child("Noti_Token");
                    userRef.child("Activated");
                    final StorageReference reference = FirebaseStorage.getInstance().getReference();
                    reference.child(uid).child("profile");
                    reference.child(uid).child("aadhhar");
                    final DatabaseReference appliedRef = userRef.child("Applied");
                    final DatabaseReference active = userRef.child("Activated");
                    final DatabaseReference namedbr = userRef.child("Name");
                    userRef.child("Aadhhar");
                    final DatabaseReference numberdbr = userRef.child("Number");

                    // The messaging token is fetched and written to Noti_Token on its own, without
                    // waiting for the email chain, so it is stored even if a later step fails.
                    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String token = instanceIdResult.getToken();
                            notiTokenRef.setValue(token);
                        }
                    });

                    // The account email is set first, and each later step starts only from the
                    // success callback of the one before it.
                    user.updateEmail(email)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        // The verification mail is sent without waiting for its
                                        // result, and the chain goes on at once.
                                        user.sendEmailVerification();
                                        namedbr.setValue(username)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful()) {
                                                            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                                                    .setDisplayName(username).build();

                                                            user.updateProfile(profileUpdates)
                                                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                        @Override
                                                                        public void onComplete(@NonNull Task<Void> task) {
                                                                            if (task.isSuccessful()) {
                                                                                // These writes are not awaited. push under
                                                                                // ToActivate creates a new child with a unique key
                                                                                // holding the uid, so repeated sign-ins add entries
                                                                                // instead of replacing one.
                                                                                appliedRef.setValue(true);
                                                                                active.setValue(true);
                                                                                rootref.child("ToActivate").push().setValue(uid);
                                                                                String number = user.getPhoneNumber();
                                                                                numberdbr.setValue(number);
                                                                                SharedPreferences sharedPreferences = PreferenceManager
                                                                                        .getDefaultSharedPreferences(getApplicationContext());
                                                                                SharedPreferences.Editor e = sharedPreferences.edit();
                                                                                e.putBoolean("Login", true);
                                                                                // commit writes the preference synchronously, so the
                                                                                // Login flag is stored before Home is started.
                                                                                e.commit();
                                                                                progressDialog1.cancel();
                                                                                Toast.makeText(MoreUserData.this, "Done!", Toast.LENGTH_SHORT).show();
                                                                                startActivity(new Intent(MoreUserData.this, Home.class));
                                                                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                                                                finish();
                                                                            } else {
                                                                                progressDialog1.cancel();
                                                                                // The error is reported before errorndsignout,
                                                                                // because reportErrorToDB writes only while a user
                                                                                // is still signed in. Example: a message "x" is
                                                                                // stored as "MUD3x <uid>".
                                                                                String error = task.getException().getMessage();
                                                                                reportErrorToDB("MUD3" + error);
                                                                                // Signs out and reopens this screen empty, so the
                                                                                // user starts again from the form.
                                                                                errorndsignout();
                                                                            }
                                                                        }
                                                                    });
                                                        } else {
                                                            progressDialog1.cancel();
                                                            String error = task.getException().getMessage();
                                                            reportErrorToDB("MUD2" + error);
                                                            errorndsignout();
                                                        }
                                                    }
                                                });
                                    } else {
                                        // A collision means another account already holds this
                                        // email. The user is signed out but stays on this screen
                                        // with the fields kept, so a new email can be typed and
                                        // Done pressed again, which reopens phone sign-in.
                                        if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                                            progressDialog1.cancel();
                                            FirebaseAuth.getInstance().signOut();
                                            Toast.makeText(MoreUserData.this, "Email Already Registered!", Toast.LENGTH_SHORT).show();
                                        } else {
                                            progressDialog1.cancel();
                                            String error = task.getException().getMessage();
                                            // Reported while still signed in, since the signOut on
                                            // the next line would stop reportErrorToDB from
                                            // writing.
                                            reportErrorToDB("MUD1" + error);
                                            FirebaseAuth.getInstance().signOut();
                                            Toast.makeText(MoreUserData.this, "Enter A Valid Email!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                }else {
                    // This branch cancels the dialog before errorndsignout, the same as the
                    // failure paths inside the chain.
                    progressDialog1.cancel();
                    errorndsignout();
                }
            } else {
                // Sign in Fail
                if (response == null) {
                    // User Press Back Botton
                    Log.e("Login", "Login canceled by User");
                    return;
                }

                // getError is read only after the null check above, because a cancelled sign-in
                // has no response.
                if (response.getError().getErrorCode() == ErrorCodes.NO_NETWORK) {
                    // Not Internet Connection
                    Log.e("Login", "No Internet Connection");
                    Toast.makeText(this,"Check your network.",Toast.LENGTH_SHORT).show();
                    return;
                }

                if (response.getError().getErrorCode() == ErrorCodes.UNKNOWN_ERROR) {
                    Log.e("Login", "Unknown Error");
                    Toast.makeText(this,"Server Error!",Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // This log is reached on every RC_SIGN_IN path that does not return above. That
            // includes RESULT_OK and error codes other than NO_NETWORK and UNKNOWN_ERROR.
            Log.e("Login", "Unknown sign in response");
        }
        // 1001 is the same request code checkFilePermissions passes to requestPermissions. A
        // cancelled result shows a toast and runs the check again.
        if (requestCode==1001) {
            if (resultCode==RESULT_CANCELED) {
                Toast.makeText(this,"Please provide the permission.",Toast.LENGTH_SHORT).show();
                checkFilePermissions();
            }
        }
    }
    private void checkFilePermissions() {
        // On SDK 22 the inner checks all need 23, so every sum stays 0 and nothing is requested.
        if (Build.VERSION.SDK_INT > 21) {
            int permissionCheck = 0;
            int permissionCheck2 = 0;
            int permissionCheck3 = 0;
            int permissionCheck4 = 0;
            if (Build.VERSION.SDK_INT >= 23) {
                // checkSelfPermission returns 0 for granted and -1 for denied. For example, with
                // fine and coarse location denied the sum below is -2.
                permissionCheck += this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            }if (Build.VERSION.SDK_INT >= 23) {
                permissionCheck2 += this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (Build.VERSION.SDK_INT >= 23) {
                permissionCheck3 += this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            }if (Build.VERSION.SDK_INT >= 23) {
                permissionCheck4 += this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            // Any denied permission makes the sum non-zero
            if (permissionCheck + permissionCheck2 + permissionCheck3 + permissionCheck4 != 0) {
                if (Build.VERSION.SDK_INT >= 23) {
                    // All four permissions are requested together, including any that are already
                    // granted.
                    this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, 1001);
                }
            }
        } else {
            // Runs for SDK 21 and below.
            Log.d("Constraints", "checkBTPermissions: No need to check permissions. SDK version < LOLLIPOP.");
        }
    }
    private void errorndsignout(){
        FirebaseAuth.getInstance().signOut();
        // A fresh instance of this same activity replaces the current one, and finish removes the
        // old one, so the form opens with empty fields.
        startActivity(new Intent(MoreUserData.this,MoreUserData.class));
        finish();
    }
    public void animb(Button bt){
        Animation myanim = AnimationUtils.loadAnimation(this,R.anim.button_press_anim);
        bt.startAnimation(myanim);
    }
    /**
     * Appends the message, a space and the current uid as a new child of Errors, and push gives
     * each entry its own key so none is overwritten. Nothing is written when no user is signed in.
     */
    public void reportErrorToDB(String error){
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser cu = auth.getCurrentUser();
        if (cu!=null) {
            String uid = cu.getUid();
            Errors.push().setValue(error + " " + uid);
        }
    }
    @Override
    public void onBackPressed() {
        // Finishes this screen before the default back handling runs.
        finish();
        super.onBackPressed();
    }
}
