/*
 * Checks where Splash sends the user. With no one signed in it goes to MoreUserData, once a phone
 * user is signed in to AdvertiseToCompleteProfile, and once the Login preference is also true to
 * Home. Each time, Splash finishes itself.
 */
package com.fennonix.www.bidlow.startup;

import android.preference.PreferenceManager;

import com.fennonix.www.bidlow.AppTest;
import com.fennonix.www.bidlow.Home;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTest {

    private String routeOf() {
        // A new Splash per call, so each route reflects the sign-in and preference state set just
        // before it.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void routesByUserAndLoginFlag() {
        assertEquals(MoreUserData.class.getName(), routeOf());

        FirebaseAuth.signInWithPhoneNumber("+919876543210");
        assertEquals(AdvertiseToCompleteProfile.class.getName(), routeOf());

        // commit() writes synchronously, so the next Splash already reads the flag.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("Login", true).commit();
        assertEquals(Home.class.getName(), routeOf());
    }
}
