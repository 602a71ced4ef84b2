package com.fennonix.www.bidlow.startup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.fennonix.www.bidlow.Home;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * The launcher: nobody signed in -> MoreUserData; signed in with the "Login" flag that
 * MoreUserData commits -> Home; signed in without it -> AdvertiseToCompleteProfile.
 */
public class Splash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null when nobody is signed in, and that case goes to MoreUserData whatever the
        // stored flag says.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        Class<?> next;
        if (user == null) {
            next = MoreUserData.class;
        } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Login", false)) {
            next = Home.class;
        } else {
            next = AdvertiseToCompleteProfile.class;
        }
        startActivity(new Intent(this, next));
        // Finishing takes Splash off the back stack, so Back from the next screen does not land
        // here again.
        finish();
    }
}
