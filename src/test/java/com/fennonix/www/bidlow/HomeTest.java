/*
 * Checks the Home activity: the bottom tabs and the text each one puts in the message view, the
 * update prompt driven by the 0version database value, and the back button, including the route
 * back through Splash after a restart. A phone user is signed in before each case so that Home
 * starts with a current user.
 */
package com.fennonix.www.bidlow;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.fennonix.www.bidlow.fragmentsHome.Profile;
import com.fennonix.www.bidlow.fragmentsHome.WalletFrag;
import com.fennonix.www.bidlow.fragmentsHome.biddingFrag;
import com.fennonix.www.bidlow.fragmentsHome.winners;
import com.fennonix.www.bidlow.startup.Splash;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    @Before
    public void signIn() {
        FirebaseAuth.signInWithPhoneNumber("+919876543210");
    }

    /**
     * The fragment that the last tab selection placed in the container.
     */
    private static Fragment shown(Home home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Selecting an item in code fires the same listener as a tap, and idle lets the fragment
     * change finish before the message text is read.
     */
    private static String select(Home home, int itemId) {
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(itemId);
        idle();
        return ((TextView) home.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void tabsShowTheirScreens() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        idle();
        BottomNavigationView navigation = home.findViewById(R.id.navigation);
        // The bidding tab is the one selected at start.
        assertEquals(R.id.bedding, navigation.getSelectedItemId());
        assertTrue(shown(home) instanceof biddingFrag);

        assertEquals("Winners", select(home, R.id.navigation_winners));
        assertTrue(shown(home) instanceof winners);
        assertEquals("Profile", select(home, R.id.account));
        assertTrue(shown(home) instanceof Profile);
        assertEquals("Wallet", select(home, R.id.wallet));
        assertTrue(shown(home) instanceof WalletFrag);
        assertEquals(home.getString(R.string.app_name), select(home, R.id.bedding));
        assertTrue(shown(home) instanceof biddingFrag);
    }

    /**
     * Writes the required version before building Home and idles afterwards, so the version check
     * made at start has finished before the caller looks for dialogs.
     */
    private static Home homeWithRequiredVersion(Object version) {
        FirebaseDatabase.getInstance().getReference().child("0version").setValue(version);
        idle();
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        idle();
        return home;
    }

    /** The shown alert dialogs (the tabs' own progress dialogs left out). */
    private static List<AlertDialog> alerts() {
        List<AlertDialog> alerts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs keeps dialogs that were already dismissed, so only AlertDialogs
            // still showing are counted.
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                alerts.add((AlertDialog) dialog);
            }
        }
        return alerts;
    }

    private static AlertDialog updateDialog() {
        List<AlertDialog> alerts = alerts();
        // Exactly one alert must be showing, which rules out a second prompt or a leftover one
        // from an earlier Home in the same test.
        assertEquals(1, alerts.size());
        AlertDialog dialog = alerts.get(0);
        assertEquals("Update Available!",
                ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        return dialog;
    }

    @Test
    public void asksToUpdateOnlyWhenTheRequiredVersionIsNewer() {
        // No value and 27 give no prompt while 28 does, so 27 counts as not newer than the
        // installed version and 28 counts as newer.
        homeWithRequiredVersion(null);
        homeWithRequiredVersion(27);
        assertTrue(alerts().isEmpty());

        Home home = homeWithRequiredVersion(28);
        // The positive button opens the update page through an ACTION_VIEW intent.
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent update = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("https://update.example/app", update.getDataString());

        home = homeWithRequiredVersion(28);
        assertFalse(home.isFinishing());
        // The negative button closes Home itself.
        updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backTwiceLeavesAndReturnsThroughSplash() {
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        Home home = controller.get();
        idle();
        select(home, R.id.wallet);

        // Back from another tab does not leave: it shows the exit toast and returns to the bidding
        // tab.
        home.onBackPressed();
        idle();
        assertFalse(home.isFinishing());
        assertEquals("Press again to exit!", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.bedding, ((BottomNavigationView) home.findViewById(R.id.navigation)).getSelectedItemId());
        assertTrue(shown(home) instanceof biddingFrag);

        select(home, R.id.account);
        // Clearing the toasts makes the next assertion see a toast from this press rather than the
        // earlier one.
        ShadowToast.reset();
        home.onBackPressed();
        idle();
        assertFalse(home.isFinishing());
        assertEquals("Press again to exit!", ShadowToast.getTextOfLatestToast());

        // A second back right after the first finishes Home.
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // A Home that is paused, stopped and restarted finishes and relaunches Splash, which then
        // routes by sign-in state.
        home = Robolectric.buildActivity(Home.class).setup().pause().stop().restart().get();
        idle();
        assertTrue(home.isFinishing());
        assertEquals(Splash.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
