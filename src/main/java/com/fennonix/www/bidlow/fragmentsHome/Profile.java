/*
 * Shows the signed-in user's profile screen and its account actions. Name and address come from
 * the user's database node, phone and email from the auth user, the point balance from the Points
 * child, and referral credits from Branch. Redeeming moves the Branch credit balance into Points
 * and logs the move. Other buttons open pages in a custom tab, compose mails, start other screens,
 * share a referral link or sign out. All database references are built from the uid when the
 * fragment is constructed, and a single progress dialog is shared by every loader. Loading runs in
 * onCreateView and again in onResume.
 */
package com.fennonix.www.bidlow.fragmentsHome;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.fennonix.www.bidlow.AddressEdit;
import com.fennonix.www.bidlow.BuyPoints;
import com.fennonix.www.bidlow.Home;
import com.fennonix.www.bidlow.R;
import com.fennonix.www.bidlow.startup.Splash;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

import java.text.DateFormat;
import java.util.Date;

/**
 * Screen fragment; every database path it touches hangs off the uid read when the instance is
 * created.
 */
public class Profile extends Fragment {

    //Top Views
    TextView emaildisp,namedip,numbeedisp,addressdipt;
    Button logout,sharebutton,pointsreferal,points,redeem,fblike,addaddress;
    //Firebase every thing
    FirebaseUser user= FirebaseAuth.getInstance().getCurrentUser();
    /**
     * Field initialisers dereference the current auth user, so the fragment may only be
     * constructed while someone is signed in; with no user this line throws.
     */
    String uid = user.getUid();
    /**
     * Captured once at construction; later display-name changes are not seen, and a null name
     * prints as "null" when concatenated into the mail texts below.
     */
    String name= user.getDisplayName();
    String number=user.getPhoneNumber();

    StorageReference storageReference= FirebaseStorage.getInstance().getReference();
    /**
     * Per-user storage path uid/profile.
     */
    final StorageReference storageReferencedp=storageReference.child(uid).child("profile");
    DatabaseReference rootref= FirebaseDatabase.getInstance().getReference();
    DatabaseReference userdatabase=rootref.child("users");
    /**
     * Root of this user's data, users/<uid>; the child references below are named keys under it.
     */
    final DatabaseReference databaseReference=userdatabase.child(uid);
    final DatabaseReference namedbr=databaseReference.child("Name");
    final DatabaseReference aadhhardbr=databaseReference.child("Aadhhar");
    DatabaseReference pointsref=databaseReference.child("Points");
    DatabaseReference redeemedref=databaseReference.child("Redeemed");
    DatabaseReference addressref=databaseReference.child("Address");
    /**
     * Append-only log; each entry is added with push(), so it gets a generated unique key and
     * never overwrites an earlier one.
     */
    DatabaseReference transactionsref=databaseReference.child("Transactions");
    DatabaseReference emaildbr=databaseReference.child("email");
    /**
     * Top-level node shared by all users, where reportErrorToDB appends messages tagged with the
     * uid.
     */
    DatabaseReference Errors=rootref.child("Errors");

    //Progress Dialog Box
    private ProgressDialog progressDialog;
    /**
     * Last Branch credit balance seen by loadreward.
     */
    int credits;

    Button customercare,FAQ,bugr,tac,privacypoli,emailv,add;
    private boolean x =false;
    /**
     * Pages opened in a Chrome custom tab by the TAC, privacy and FAQ buttons.
     */
    String faqURL="https://www.app-docs.example/faq-of-bid-low";
    String tacurl="https://www.app-docs.example/tac-of-bid-low";
    String privacuurl="https://www.app-docs.example/privacy-policies-of-bid-low";
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_profile, container, false);


        //Top Views
        sharebutton=view.findViewById(R.id.referbtn);
        pointsreferal=view.findViewById(R.id.referpointdisplay);
        namedip=view.findViewById(R.id.username);
        numbeedisp=view.findViewById(R.id.mnumber);
        emaildisp=view.findViewById(R.id.aadharno);
        points=view.findViewById(R.id.moneypointdisplay);
        redeem=view.findViewById(R.id.redeempoint);
        logout=view.findViewById(R.id.Logout);
        FAQ=view.findViewById(R.id.FAQ);
        customercare=view.findViewById(R.id.ccare);
        bugr=view.findViewById(R.id.BugR);
        emailv=view.findViewById(R.id.emailv);
        tac=view.findViewById(R.id.TAC);
        add=view.findViewById(R.id.addmorepoint);
        addaddress=view.findViewById(R.id.editAddress);
        addressdipt=view.findViewById(R.id.addressdispp);
        privacypoli=view.findViewById(R.id.PrivaceP);
        fblike=view.findViewById(R.id.fblike);


        //Branch io links
        Branch.getInstance().setIdentity(uid);

        //Progress Dialog
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Please Wait.....");
        progressDialog.setCancelable(false);

        // The three loads run in parallel, each showing and cancelling the shared dialog, so the
        // first one to finish hides the spinner for the others.
        loadprofiledata();
        loadreward();
        loadpoints();

        // The built intent is reused by the three page buttons, and each opens its page only after
        // appInstalledOrNot confirms the Chrome package.
        final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        final CustomTabsIntent customTabsIntent = builder.build();
        builder.setToolbarColor(getResources().getColor(R.color.zblack));


            emailv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    animb(emailv);
                    // Sends the verification mail through Firebase Auth; the toast reports only
                    // whether the task succeeded.
                    user.sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            Toast.makeText(getActivity(), task.isSuccessful() ? "Verification Link Sent!" : "Error! Please check your network!", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            });




        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animb(add);
                startActivity(new Intent(getContext(),BuyPoints.class));
            }
        });

        addaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animb(addaddress);
                startActivity(new Intent(getContext(),AddressEdit.class));
            }
        });




        tac.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animb(tac);
                // When Chrome is missing or disabled, appInstalledOrNot has already shown a toast
                // and opened the store listing, so nothing else happens here.
                if(appInstalledOrNot("com.android.chrome")) {
                    customTabsIntent.launchUrl(getActivity(), Uri.parse(tacurl));
                }


            }
        });
        bugr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home.sendmail builds the intent that is started; the body carries the cached
                // display name.
                startActivity(Home.sendmail("Report Bug","Hi.. My name is "+name+". I want to report a bug. "));
            }
        });

        fblike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animb(fblike);
                PackageManager manager = getActivity().getPackageManager();
                // Returns an app deep link when the package com.facebook.katana is installed and
                // enabled, otherwise a plain web view intent.
                Intent i = newFacebookIntent(manager, "https://www.facebook.com/examplepage/");
                // Starts the intent only when some activity can handle it. When none can and the
                // app is present, the case is logged to the Errors node. When the app is absent,
                // appInstalledOrNot has already shown an install prompt.
                if(i.resolveActivity(manager) != null){
                    startActivity(i);
                }else if(appInstalledOrNot("com.facebook.katana")){
                    reportErrorToDB("Not Found Intent For FB! ");
                }

            }
        });
        privacypoli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animb(privacypoli);
                if(appInstalledOrNot("com.android.chrome")) {
                    customTabsIntent.launchUrl(getActivity(), Uri.parse(privacuurl));
                }

            }
        });

        FAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animb(FAQ);
                if(appInstalledOrNot("com.android.chrome")) {
                    customTabsIntent.launchUrl(getActivity(), Uri.parse(faqURL));
                }   }
        });
        customercare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animb(customercare);
                // The support mail includes the uid so a reply can be matched to the account.
                startActivity(Home.sendmail("Help Please!","Hi.. My name is "+name+"Token: - "+uid+" I need help ....(Your text..)"));
            }
        });


        points.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animb(points);
                // loadpoints shows the dialog again, so this call only makes the spinner appear at
                // once on tap.
                progressDialog.show();
                loadpoints();
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animb(logout);
                //logoutuser
                FirebaseAuth.getInstance().signOut();
                Branch.getInstance().logout();
               Toast.makeText(getActivity(),"Logout!",Toast.LENGTH_SHORT).show();
                Intent intent=new Intent(getContext(),Splash.class);
                startActivity(intent);
                getActivity().finish();

            }
        });

           sharebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animb(sharebutton);
                progressDialog.show();
                // openshareing shows and cancels the dialog itself; the call here shows it right
                // away on tap.
                openshareing();
            }
        });

        pointsreferal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animb(pointsreferal);
                progressDialog.show();
                loadreward();
            }
        });


        redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animb(redeem);
                //Redeem Rewards
                redeem.setEnabled(false);
                progressDialog.show();
                // Refreshes the Branch credit balance first; the callback then reads getCredits,
                // ignoring the changed flag and the error.
                Branch.getInstance(getContext()).loadRewards(new Branch.BranchReferralStateChangedListener() {
                    @Override
                    public void onStateChanged(boolean changed, BranchError error) {
                        final int redeempoints=Branch.getInstance().getCredits();
                        // Zero credits ends the flow with a toast. Any other amount is added to
                        // the stored Points.
                        if(redeempoints!=0) {

                            DateFormat dateFormat = DateFormat.getDateInstance();
                            // Locale-dependent date, used only in the Redeemed audit entry; the
                            // transaction text uses the fixed timestamp format below.
                            final String date = dateFormat.format(new Date());
                            pointsref.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                   // Timestamp such as 2024-01-05 14:03:22 (year-month-day,
                                   // 24-hour) prefixing each Transactions entry.
                                   String  currentDateTimeString = android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss",
                                           new Date(new Date().getTime())).toString();

                                    if(dataSnapshot.getValue() != null) {
                                        // The stored Long is turned into text and parsed as int,
                                        // so a balance beyond int range throws
                                        // NumberFormatException here.
                                        int values=Integer.parseInt(String.valueOf(dataSnapshot.getValue(Long.class)));
                                        // A stored zero is simply replaced. Otherwise the credits
                                        // are added: stored 50 with 20 credits writes 70 and logs
                                        // "… Redeemed 20 Points.".
                                        if(values==0){
                                            pointsref.setValue(redeempoints);
                                            transactionsref.push().setValue(currentDateTimeString+" Redeemed "+redeempoints+" Points.");}
                                        else {
                                            int newpoints=values+redeempoints;
                                            transactionsref.push().setValue(currentDateTimeString+" Redeemed "+redeempoints+" Points.");
                                            // Only this write has a failure toast; the other two
                                            // Points writes report nothing if they fail.
                                            pointsref.setValue(newpoints).
                                                    addOnFailureListener(new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(@NonNull Exception e) {
                                                            Toast.makeText(getActivity(),"Error! Please contact Us.",Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                        }


                                    }else {
                                        // No Points node yet, so the credit amount becomes the
                                        // starting balance.
                                        pointsref.setValue(redeempoints);
                                        transactionsref.push().setValue(currentDateTimeString+" Redeemed "+redeempoints+" Points.");
                                    }
                                    // Audit record in the form "<date> <credits> <uid>", appended
                                    // under Redeemed.
                                    redeemedref.push().setValue(date + " " + redeempoints + " " + uid);
                                    // Spends the same amount on Branch so those credits cannot be
                                    // redeemed again, then reloads the credit display.
                                    Branch.getInstance().redeemRewards(redeempoints);
                                    loadreward();
                                }
                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    Toast.makeText(getActivity(),"Error! Please check your network!",Toast.LENGTH_SHORT).show();
                                }
                            });
                            // Runs as soon as the Points read is registered, not after its
                            // callback; loadpoints therefore may show the balance from before the
                            // addition.
                            redeem.setEnabled(true);
                            progressDialog.cancel();
                            loadpoints();

                        }else {
                            progressDialog.cancel();
                            Toast.makeText(getActivity(),"You have 0 Points.",Toast.LENGTH_SHORT).show();
                        redeem.setEnabled(true);
                        }

                    }
                });
            }
        });


        return view;
    }




    /**
     * Re-saves the unchanged display name to test that the auth session still works; a failed
     * update signs out and sends the user back to Splash. Nothing happens without a current user.
     */
    private void checkdb(){

        progressDialog.show();
        FirebaseUser user1=FirebaseAuth.getInstance().getCurrentUser();
        if (user1 != null) {
            final String name = user1.getDisplayName();

            //Re-save the display name to check the session
            UserProfileChangeRequest profileChangeRequest = new UserProfileChangeRequest.Builder()
                    .setDisplayName(name)
                    .build();
            user1.updateProfile(profileChangeRequest).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                    //Logout and re-login when the update fails
                    if (!task.isSuccessful()) {
                        FirebaseAuth.getInstance().signOut();
                        progressDialog.cancel();
                        Intent intent = new Intent(getContext(), Splash.class);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        progressDialog.cancel();
                    }
                }
            });
        }
    }


    /**
     * Reads Points once and shows it on the points button. A missing node or a cancelled read
     * leaves the previous text, and every path cancels the dialog.
     */
    private void loadpoints(){
     
                progressDialog.show();
                pointsref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.getValue() != null){
                            // Stored as a number, read as Long and shown as its decimal text.
                            final String s=String.valueOf(dataSnapshot.getValue(Long.class));
                            progressDialog.cancel();
                            points.setText(s);

                        }else {
                            progressDialog.cancel();
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        progressDialog.cancel();
                    }
                });
    }

    /**
     * Fetches the Branch credit balance, keeps it in credits and shows it on the referral button.
     * The callback ignores the error argument and uses whatever getCredits returns.
     */
    private void loadreward(){

        progressDialog.show();
        Branch.getInstance(getContext()).loadRewards(new Branch.BranchReferralStateChangedListener() {
            @Override
            public void onStateChanged(boolean changed,BranchError error) {
                credits=Branch.getInstance().getCredits();

               pointsreferal.setText(String.valueOf(credits));
                progressDialog.cancel();
            }
        });
    }


    /**
     * Fills the name, address, phone and email views. Name and address are async one-time database
     * reads; phone and email come straight from the auth user.
     */
    private void loadprofiledata(){
        progressDialog.show();

        // Taken from the auth user, not from the database; it may be null for accounts without a
        // phone number.
        String phonenumber=user.getPhoneNumber();
        namedbr.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.getValue() != null){
                    final String s=String.valueOf(dataSnapshot.getValue(String.class));
                    namedip.setText(s);
                }else {
                    // A missing Name node means the profile form was never saved, so a prompt is
                    // shown in place of a name.
                    namedip.setText("Profile Not Complete");
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

                namedip.setText("Error! Please check your network!");
            }
        });
        // A missing Address node and a failed read both show the same prompt to save an address.
        addressref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.getValue() != null){
                    final String s=String.valueOf(dataSnapshot.getValue(String.class));
                    addressdipt.setText(s);
                }else {
                    addressdipt.setText("Please save your address!");
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

                addressdipt.setText("Please save your address!");
            }
        });

        numbeedisp.setText(phonenumber);


        // Mirrors the email into the database as a marker. A verified address is stored as is and
        // hides the verify button. An unverified one is stored as "Not " followed by the address,
        // shown in red with a re-login hint, and keeps the verify button visible. A null email
        // writes nothing.
        if(user.isEmailVerified()) {
            String email=user.getEmail();
            emaildisp.setText(email);
            emaildbr.setValue(email);
            emailv.setVisibility(View.GONE);
        }else {
            String email=user.getEmail();
            emaildisp.setText(email != null ? email+" **Not Verified!** (Re-Login Required)" : "Profile Not Complete");
            if(email != null) {
                emaildbr.setValue("Not "+email);
            }
            emaildisp.setTextColor(getResources().getColor(R.color.red_400));
            emailv.setVisibility(View.VISIBLE);

        }
        // Cancelled once the synchronous steps are done; the name and address callbacks update
        // their views whenever they arrive.
        progressDialog.cancel();
    }




    /**
     * Builds a Branch link object keyed by the uid, with the uid and display name as custom
     * metadata so an install from the link can be credited to this user, then opens Branch's share
     * sheet.
     */
    private void openshareing() {
        progressDialog.show();
        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier(uid)
                .setTitle("Bid Low")
                .setContentDescription("Your friend has invited you for auction in best Low Bidding App.")
                .setContentImageUrl("data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAOIAAADfCAMAAADcKv+WAAAAe1BMVEX///8AAABVVVVOTk6urq48PDxra2vh4eG0tLTy8vJtbW2pqanv7+/39/f09PRfX19ZWVnn5+cZGRm6urrY2NiFhYVFRUUwMDCdnZ1kZGRzc3M+Pj6jo6PJyckNDQ29vb3T09MUFBR5eXmIiIgjIyMcHBwqKiqRkZGVlZXzxHEwAAAHD0lEQVR4nO2daWPiIBCGjdpjPaq2tR5tNbZ13f//C7fxjHIOMDOAvh9XN/L0nSQwwNBoUKrX/RoO5x8PpD9Kqd6g2Guy5G4LjpZFTQPu1mCoW5xp/cTdoOD6KC60yo1xekmYHeNYJCyKxR/uZgXUvYzwlzEfH1tywnx87P2oCHNh7KkBc2F81CIWix53AwNIeSdmxPimZyxyiFWDj0UOPt4Yb7Gaiq7huXqL1QRjtTsS/imzWP0dPoEZ04rV7QBRzCU284nV/RBYZDTFajI+Hgf5cB8TYaylMcCMaTxzOvUmwxkT8PEiFZUho5Bsy46xIzYZzBh3DlmaMIX7GDGjIiUsMg4NPkYbq5IodfQx1lhVeOjkY5yxqiF0YHyOkFEZpSpGQ6zGx6j10MnH2O5HI6EDY1xz5YYo3UkcI5titc+AopCFh04+xnM/WhImHKtWUapiNMTqOopYtfZQzmjyMQJGgIdOjD/sjEBCh+fqhIGqLlCU7gT2cc7AdRLYQyfGVwayg5wI4c9VxmWPjoRwH9meOM6EYB8/GegqeRBCGT8Y8BqehMBY/cfA500I83HKAOhPCGJ8YSB0eOPbMKpiVewRpUFo7yNDFy4QoTXjY7qEloz0JgYktGMkvxODEtowlokTmp+r6ROafCTfJYdAqGVcpH4fHiQOefeMf8lzjEiESsY3akA8QgXjLCdCGWPrKy9C3hQUDWEEjOiE7IwzfEJmRgIPmRlJPGRlJPKQkZGQkImRLErZGJfmVgUVx0zbNynhD8v6BWnZASStmOag6Bj51tlQMXKutCViZF1LTMHIvbKfgJF4n434YENnJCZ8lczoITMSE44K2WwQKiMDITEjMeGhegshI3HO++n4wyLjVxaE/fXpp4l8pJ63mNR/vC18jOAjNeFFbRqCWBX/jLgShvgEPpakhP9s/sjBGSlzGSNZAwgYCWeC5W0nYKR74igakBHjq6oBBIxEPTh1UbpsGNvqBuTCqEGUMM5TZHzRNaArfD1FH6WvRQ1jij4u8mcUqkJnyDjRNwCfET+Xqq9IS8KI7qOyg0PHiO7j5xUwal+OmTAayidnwajrx8kZA+wuOmdEn0mFM4b2Eb+CyI2RIlb5GcVtoekxmp6rUMbFE3QVFv7qDbiP2rVyPXNRTYERfQ1OUB+3GTYwY0qxus8FQxnxq6TAGRWxeszom4oVJ8tYm7PIlLGsfw5lxK92E4DxonhEfIymsZWRUSiPkR2jpABIDoy1foy0xElWjIoiLqbDbi71N15GZZma9BjFQiYzLWE2jNpSQ1DGSYSMG0MxJTAjEtlJph0p8KI74FhFoDpXeMZ3ICN+rPL7mGKsgn1EoDrXjfHGKNc1MN4BGe8QqM5lYoRXT0yO0aFAJDRW8Rm1fTmnyoLx+ahhdCzYlhCjcxnTZGLVY/0z1Mf3cDAKSXOPXitm4otVkdF3t3r8PvqPdOJjPH8/hqj1FR/jqDaVNg5yxfgYGw+b7aD2bhNqCwKUkahOXNBsQ6SMQXVjvDGmomtgNCxQF9TibrCDrsFHKOM1+HhjjFNQxiZ3gx10DYzQfE6KsQplTNFHaKwOuRvsoJuPefgIZWQ8Os1Z0FhN0Uco4zX4mCIjdO0KhLH/8Llcvuz0eK72Qd262iedffv3/y9f3TclQn20PcGhHD8Dr2zS6tt16grqoxVjCc0u2OneMeuKwLhBAazkaCSU8d50QaSifVs5Tg4EZjRtevPSsxsieM28lvHJ/P995HoiJtTHjuZa2PVsHRHBPmoYUbhqcq5QGIzRVGbDW+49LCijamYX9WFTaeGMCGZUHPYrqcsYWO6I4H2s8nKPeK/9gzwQoT6upBfp4nDV5IMI9VG67tBU8cZbnguDgYyyS/RxwE769kMEMkqfOPpz5f3lXQ0V1EBpzJRYbDsFSDyAGKX9/gEW3VYhSi5AGKXLgFHvxjIAIcgFeRdHX5wxAkIIoyKz+gcnr1G0whUGsWZUbgoMXaFnK/GQDgLGtfIK4Ts5oU9vtWQ8vjWW4+FdXe/QCROL32o2m8PBXsPWW2v+6LcM0o5x/5LC75cq5NfTsar1tNl+FToMC6iV13JdG8bt5hGkx6elvPpzFozV14KXqgXK64Y0MlaHHaIPnkzy67SaGKsg4Q3TSqUXo/4c0+oUbvSEm1meYw8tY/UF/GyUWZ67BDQ9sbL6HHsAbKPSD1HNuMtKr1UfE8q776p4KewLgNLCyOW4ebUm6Zm0hx2joae7XbT0RpTs4m4d91NC88sYCnF8T/98Qu2ttukXP/ltVgDCCrJ7eHQOp2c93wjei19hELeYvVFPzCyEHxhChX48EbuNYfZ3ajXlJcTf291g7sPhV3jbivrA+ppC56yU6jO9OibOJStcVE7ng5ZKzYAaDgaz2X2nMx+3aU7s+w9Sb4uYgGKv8wAAAABJRU5ErkJggg==")
                .setContentMetadata(new ContentMetadata().addCustomMetadata("userId", uid).addCustomMetadata("userName", name));

        // The message and title shown in the sheet; the generated link follows the trailing "App
        // link:- " text.
        ShareSheetStyle sheetStyle = new ShareSheetStyle(getActivity(), "Check this out!", "This is the best biding app. You will never lose money and even you can buy a very expensive product at very low cost. " +
                "Join by my link and get bonus points. App link:- ")
                .setCopyUrlStyle(getResources().getDrawable(android.R.drawable.ic_menu_send), "Copy", "Added to clipboard")
                .setMoreOptionStyle(getResources().getDrawable(android.R.drawable.ic_menu_search), "Show more")
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.MESSAGE)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.WHATS_APP)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK_MESSENGER)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.HANGOUT)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.FLICKR)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.GMAIL)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.WECHAT)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.INSTAGRAM)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.TWITTER)
                .addPreferredSharingOption(SharingHelper.SHARE_WITH.SNAPCHAT)
                .setAsFullWidthStyle(true)
                .setSharingTitle("Share With");

        // Tags every generated link with the "sharing" feature so these links can be told apart in
        // Branch data.
        LinkProperties linkProperties = new LinkProperties()
                .setFeature("sharing");


        // All four share callbacks are empty, so the result of sharing is not tracked here.
        buo.showShareSheet(getActivity(), linkProperties, sheetStyle, new Branch.BranchLinkShareListener() {
            @Override
            public void onShareLinkDialogLaunched() {

            }

            @Override
            public void onShareLinkDialogDismissed() {

            }

            @Override
            public void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error) {

            }

            @Override
            public void onChannelSelected(String channelName) {

            }
        });
        // Runs right after the sheet is requested, not when a link is shared or the sheet closes.
        progressDialog.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads after returning from other screens, such as AddressEdit or BuyPoints, so edited
        // address and bought points show at once.
        loadprofiledata();
        loadpoints();
        loadreward();

    }
    /**
     * True only when the package exists and is enabled. A disabled package gets an "enable" toast
     * and its store page. A missing one gets an "install" toast, is logged to Errors and opens its
     * store page. Callers act only on true.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getActivity().getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            if(pm.getApplicationInfo(uri, 0).enabled){
                return true;
            }
            // The label lookup succeeds here because the package was just found; only its enabled
            // flag was false.
            Toast.makeText(getActivity(),"Please Enable " + pm.getApplicationLabel(pm.getApplicationInfo(uri,PackageManager.GET_META_DATA)) + " ....",Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+uri)));
            }
         catch (PackageManager.NameNotFoundException e) {
            // Asks again for the label of a package that was just not found; when this lookup also
            // fails, the toast falls back to the raw package name and that message is logged as
            // well.
            try {
                Toast.makeText(getActivity(),"Please Install..." + pm.getApplicationLabel(pm.getApplicationInfo(uri,PackageManager.GET_META_DATA)) + " ....",Toast.LENGTH_SHORT).show();
            } catch (PackageManager.NameNotFoundException e1) {
                Toast.makeText(getActivity(),"Please Install..." + uri + " ....",Toast.LENGTH_SHORT).show();
                e1.printStackTrace();
                reportErrorToDB(e1.getMessage());
            }
            reportErrorToDB(e.getMessage());
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+uri)));

        }
        return false;
    }

    public Intent newFacebookIntent(PackageManager pm, String url) {
        Uri uri = Uri.parse(url);
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException e) {
            reportErrorToDB(e.getMessage());
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }


    /**
     * Plays the press animation on the given button; the click handlers call it before doing their
     * work.
     */
    public void animb(Button button){
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.button_press_anim);
       button.startAnimation(animation);

    }


    /**
     * Appends the message followed by a space and the current uid under Errors. It reads the user
     * again instead of using the cached field, and writes nothing when nobody is signed in.
     */
    public void reportErrorToDB(String error){
        FirebaseUser user1=FirebaseAuth.getInstance().getCurrentUser();
        if (user1 != null) {
            String uid=user1.getUid();
            Errors.push().setValue(error+ " " + uid);
        }
    }
}
