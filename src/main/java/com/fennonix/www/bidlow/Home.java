/*
 * Hosts the signed-in home screen. It swaps four tab fragments into one container from a bottom
 * navigation bar, starting with the bidding tab. On each create it reads the root node "0version"
 * once and compares it with the hard-coded build number. If the stored number is higher, it shows
 * a dialog that either opens an update link or closes the activity. Back presses use a two-step
 * exit tracked in count. Coming back after the activity was stopped always sends the user through
 * Splash, and this instance is finished.
 */
package com.fennonix.www.bidlow;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fennonix.www.bidlow.fragmentsHome.Profile;
import com.fennonix.www.bidlow.fragmentsHome.WalletFrag;
import com.fennonix.www.bidlow.fragmentsHome.biddingFrag;
import com.fennonix.www.bidlow.fragmentsHome.winners;
import com.fennonix.www.bidlow.startup.Splash;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Home extends AppCompatActivity {

    private TextView mTextMessage;

    /**
     * All tab switches and the back-press handler commit their replace transactions through this
     * one manager into R.id.container.
     */
    FragmentManager startfrag = getSupportFragmentManager();

    /**
     * One instance of each tab fragment is kept for the activity's lifetime. Switching tabs puts
     * these same objects back into the container rather than creating new ones.
     */
    Profile profile = new Profile();
    biddingFrag biddingFrag = new biddingFrag();
    winners winners = new winners();
    WalletFrag walletFrag = new WalletFrag();

    /**
     * Back-press state. At 0 the next back press only returns to the bidding tab; at 1 it closes
     * the activity. Selecting winners, profile or wallet sets it back to 0, but selecting the
     * bidding tab does not.
     */
    int count = 0;

    /**
     * getUid() runs on this user while the activity is being constructed, so Home must only be
     * started once a user is signed in.
     */
    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
    String uid = user.getUid();

    DatabaseReference rootref = FirebaseDatabase.getInstance().getReference();
    DatabaseReference userdatabase = rootref.child("users");
    /**
     * Per-user node users/<uid>. The Noti_Token reference below is built from it.
     */
    DatabaseReference databaseReference = userdatabase.child(uid);

    DatabaseReference notiTokenRef =   databaseReference.child("Noti_Token");
    SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Formatted once when the instance is built, so it holds the activity's creation time rather
     * than the time of any later use.
     */
    String dateStringNow = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date(new Date().getTime())).toString();

    /**
     * This build's version number, the only local side of the update check in onCreate.
     */
    int virsioncode = 27;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_home);
        mTextMessage = findViewById(R.id.message);
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // The bidding fragment is the initial content on every create, whichever tab was showing
        // before.
        startfrag.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.container,biddingFrag).commit();

        // Ask the user to update when the required version is newer than this build
              rootref.child("0version").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing 0version node skips the check entirely. Otherwise the value is unboxed
                // into an int: a stored 28 is greater than 27 and shows the dialog, while 27 or
                // lower shows nothing.
                if(dataSnapshot.getValue() != null){
                    int reqversion = dataSnapshot.getValue(Integer.class);
                    if(virsioncode < reqversion){

                            AlertDialog.Builder ualertDialog = new AlertDialog.Builder(Home.this);
                            ualertDialog.setTitle("Update Available!");
                            ualertDialog.setMessage("Always use latest version of app.");
                            ualertDialog.setIcon(R.drawable.bidicon);
                            ualertDialog.
                                    setPositiveButton("Update Now!", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            getPackageName();
                                            // Hands the update URL to whatever app handles
                                            // ACTION_VIEW for it. Home stays open underneath.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://update.example/app")));
                                        }
                                    });
                            ualertDialog.
                                    setNegativeButton("Not Now!", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Declining closes Home, so the user cannot go on
                                            // using this build while a newer one is required.
                                            finish();
                                        }
                                    });

                            AlertDialog alert1 = ualertDialog.create();
                            alert1.show();
                            // Colours are applied after show(), once the dialog has created its
                            // buttons.
                            Button positiveButton = alert1.getButton(DialogInterface.BUTTON_POSITIVE);
                            positiveButton.setTextColor(getResources().getColor(R.color.green_600));
                            Button negativeButton = alert1.getButton(DialogInterface.BUTTON_NEGATIVE);
                            negativeButton.setTextColor(getResources().getColor(R.color.red_400));
                    }
                }
            }

            // A failed or cancelled read is ignored, so the screen stays usable with no prompt.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });




    }



    /**
     * Sends the current display name back to the auth server unchanged, so the call only tests
     * that a profile update still succeeds. If it fails, the user is signed out, told to log in
     * again and sent to Splash, and Home is finished. With no signed-in user nothing happens.
     */
    private void checkdb() {

        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            String displayName = user.getDisplayName();
            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                    .setDisplayName(displayName)
                    .build();

            user.updateProfile(profileUpdates)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (!task.isSuccessful()) {
                                FirebaseAuth.getInstance().signOut();
                                Toast.makeText(Home.this, "Server Error! Please Login Again!", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(Home.this, Splash.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });

        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Trace: on the wallet tab, the first press sets count to 1, selects the bidding item,
        // shows the bidding fragment and a toast. A second press then runs the default back
        // handling and finishes. Picking another non-bidding tab in between resets count, so
        // exiting again takes two presses.
        if(count == 0){
            count = count + 1;
            BottomNavigationView navigation = findViewById(R.id.navigation);
            navigation.setSelectedItemId(R.id.bedding);
            startfrag.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.container,biddingFrag).commit();
            Toast.makeText(this, "Press again to exit!", Toast.LENGTH_SHORT).show();
        }
        else{
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Each known item sets the heading text and replaces the container with its kept fragment,
     * returning true so the item shows as selected. Any other id returns false and the selection
     * stays as it was.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.bedding:
                    mTextMessage.setText(R.string.app_name);
                    startfrag.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.container,biddingFrag).commit();
                    return true;
                case R.id.navigation_winners:
                    mTextMessage.setText("Winners");
                    count = 0;
                    startfrag.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.container,winners).commit();
                    return true;
                case R.id.account:
                    mTextMessage.setText("Profile");
                    count = 0;
                    startfrag.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.container,profile).commit();
                    return true;
                case R.id.wallet:
                    mTextMessage.setText("Wallet");
                    count = 0;
                    startfrag.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.container,walletFrag).commit();
                    return true;
            }
            return false;
        }
    };

    /**
     * A stopped Home is never resumed as it was. Splash is started and this instance finished, so
     * the user re-enters through the startup screen.
     */
    @Override
    protected void onRestart() {
        Intent intent = new Intent(this, Splash.class);
        startActivity(intent);
        finish();
        super.onRestart();
    }






    /**
     * Builds an email intent to support with the given subject and body. Building an Intent does not
     * start an activity, so the catch branch is reached only if construction itself throws
     * ActivityNotFoundException.
     */
    public static  Intent sendmail(String subject,String body){
        // The intent is only built here and the caller must start it. The subject and body travel
        // in the standard EXTRA_SUBJECT and EXTRA_TEXT extras of a mailto view intent.
        try{
            Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse("mailto:support@mail.example"));
            i.putExtra(Intent.EXTRA_SUBJECT,subject);
            i.putExtra(Intent.EXTRA_TEXT,body);

            return i;
        }
        catch(ActivityNotFoundException e){
            Uri uri = Uri.parse("market://details?id=com.google.android.gm");
            Intent j = new Intent(Intent.ACTION_VIEW, uri);

            return j;
        }

    }

}
