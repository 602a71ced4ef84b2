/*
 * Tests the sign-up screen that collects a name and an email. done() fills both fields and presses
 * Done. With both filled and no user signed in, the screen starts the phone sign-in for result;
 * signInStarted() collects it, and answerSignIn() answers by running PhoneSignInActivity and
 * passing its result back. A completed sign-up updates the user, writes the users node, queues the
 * uid under ToActivate, sets the Login preference and opens Home. Empty fields mark the inputs and
 * the title, and an email that is taken or not valid ends with the user signed out.
 */
package com.fennonix.www.bidlow.startup;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fennonix.www.bidlow.AppTest;
import com.fennonix.www.bidlow.Home;
import com.fennonix.www.bidlow.R;
import com.firebase.ui.auth.PhoneSignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreUserDataTest extends AppTest {
    private static final String PHONE = "+919876543210";
    private MoreUserData screen;

    @Before
    public void openSignUp() {
        screen = Robolectric.buildActivity(MoreUserData.class).setup().get();
        shadowOf(screen).clearNextStartedActivities(); // the permission request
    }

    private void done(String name, String email) {
        ((EditText) screen.findViewById(R.id.nameinput)).setText(name);
        ((EditText) screen.findViewById(R.id.emailinput)).setText(email);
        screen.findViewById(R.id.donebtn).performClick();
        idle();
    }

    /** Answers the started sign-in through the stand-in's screen (OK with the number, or back). */
    private void answerSignIn(IntentForResult signIn, String phone) {
        // Built from the very intent the sign-up screen started, so the sign-in screen receives
        // the extras that screen sent.
        Activity signInScreen = Robolectric.buildActivity(PhoneSignInActivity.class, signIn.intent).setup().get();
        if (phone == null) {
            // A null phone stands for the user backing out of the sign-in; otherwise the entered
            // number is submitted.
            signInScreen.onBackPressed();
        } else {
            ((EditText) signInScreen.findViewById(PhoneSignInActivity.PHONE_NUMBER_ID)).setText(phone);
            signInScreen.findViewById(PhoneSignInActivity.SIGN_IN_BUTTON_ID).performClick();
        }
        // Hands the sign-in screen's result code and data back to the sign-up screen for the same
        // intent, as onActivityResult would receive them.
        shadowOf(screen).receiveResult(signIn.intent, shadowOf(signInScreen).getResultCode(),
                shadowOf(signInScreen).getResultIntent());
        idle();
    }

    /** The sign-in started since the last look, or null; fails if more than one started. */
    private IntentForResult signInStarted() {
        IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        // A second pending start-for-result fails the test. Clearing the plain started list keeps
        // later lookups limited to what the next Done starts.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        shadowOf(screen).clearNextStartedActivities();
        if (signIn != null) {
            // The sign-up screen must use request code 123 for the sign-in it starts.
            assertEquals(123, signIn.requestCode);
            assertEquals(PhoneSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        }
        return signIn;
    }

    private int background(int id) {
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private String title() {
        return ((TextView) screen.findViewById(R.id.titlel)).getText().toString();
    }

    @Test
    public void signUpWritesTheUserAndOpensHome() {
        done("Asha", "asha@example.com");
        // Filled fields turn green on Done, before any sign-in answer arrives.
        assertEquals(R.drawable.green_bg, background(R.id.nameinput));
        assertEquals(R.drawable.green_bg, background(R.id.emailinput));
        answerSignIn(signInStarted(), PHONE);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("asha@example.com", user.getEmail());
        // Exactly one verification mail goes to the new email.
        assertEquals(1, user.getVerificationMailsSent());
        assertEquals("Asha", user.getDisplayName());
        Map<?, ?> node = (Map<?, ?>) read("users/" + user.getUid());
        assertEquals("Asha", node.get("Name"));
        assertEquals(true, node.get("Applied"));
        assertEquals(true, node.get("Activated"));
        assertEquals(PHONE, node.get("Number"));
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), node.get("Noti_Token"));
        Map<?, ?> queued = (Map<?, ?>) read("ToActivate");
        assertEquals(1, queued.size());
        // ToActivate holds one entry, whatever its key, and its value is the new uid.
        assertEquals(user.getUid(), queued.values().iterator().next());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("Login", false));
        assertEquals("Done!", ShadowToast.getTextOfLatestToast());
        assertEquals(Home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyFieldsAreMarkedAndStartNothing() {
        int red = screen.getResources().getColor(R.color.red_400);
        done("", "");
        // With both fields empty, the email message takes the title; with only the name empty, the
        // name message shows. Empty inputs turn radish and filled ones turn green.
        assertEquals("Please enter your Email!", title());
        assertEquals(red, ((TextView) screen.findViewById(R.id.titlel)).getCurrentTextColor());
        assertEquals(R.drawable.radish, background(R.id.nameinput));
        assertEquals(R.drawable.radish, background(R.id.emailinput));

        done("", "asha@example.com");
        assertEquals("Please enter your Name!", title());
        assertEquals(R.drawable.radish, background(R.id.nameinput));
        assertEquals(R.drawable.green_bg, background(R.id.emailinput));

        done("Asha", "");
        assertEquals("Please enter your Email!", title());
        assertEquals(R.drawable.green_bg, background(R.id.nameinput));
        assertNull(signInStarted());

        // Backing out of the sign-in writes nothing; a later Done with the name cleared starts
        // nothing, and one with both filled starts the sign-in once.
        done("Asha", "asha@example.com");
        answerSignIn(signInStarted(), null);
        // Reading the root gives null, so a backed-out sign-in writes nothing anywhere in the
        // database.
        assertNull(read(""));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(screen.isFinishing());
        done("", "asha@example.com");
        assertEquals("Please enter your Name!", title());
        assertNull(signInStarted());
        done("Asha", "asha@example.com");
        assertNotNull(signInStarted());

        // Signed in already: Done starts no sign-in.
        FirebaseAuth.signInWithPhoneNumber(PHONE);
        done("Asha", "asha@example.com");
        assertNull(signInStarted());
    }

    @Test
    public void rejectedEmailsSignOutAndComplete() {
        // Gives another account this email and signs it out, so the screen starts with no user and
        // the new sign-up meets a taken address.
        FirebaseAuth.signInWithPhoneNumber("+911111111111").updateEmail("taken@example.com");
        FirebaseAuth.getInstance().signOut();
        idle();

        done("Asha", "taken@example.com");
        answerSignIn(signInStarted(), PHONE);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Email Already Registered!", ShadowToast.getTextOfLatestToast());
        // A taken email is not logged under Errors, unlike the invalid one below.
        assertNull(read("Errors"));

        done("Asha", "not-an-email");
        answerSignIn(signInStarted(), PHONE);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Signing in with PHONE again gives the same uid as the refused sign-up, and the error
        // entry must end with that uid.
        String uid = FirebaseAuth.signInWithPhoneNumber(PHONE).getUid();
        Map<?, ?> errors = (Map<?, ?>) read("Errors");
        assertEquals(1, errors.size());
        String error = (String) errors.values().iterator().next();
        assertTrue(error, error.startsWith("MUD1") && error.endsWith(" " + uid));
        assertEquals("Enter A Valid Email!", ShadowToast.getTextOfLatestToast());

        Map<?, ?> node = (Map<?, ?>) read("users/" + uid);
        // After an invalid email, the users node exists but holds no Name or Applied, nothing is
        // queued, and the screen stays open for another try.
        assertNull(node.get("Name"));
        assertNull(node.get("Applied"));
        assertNull(read("ToActivate"));
        assertFalse(screen.isFinishing());
    }
}
