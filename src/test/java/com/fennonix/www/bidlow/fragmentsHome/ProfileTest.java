/*
 * Checks the account tab of Home: what it shows from the signed-in user and their database node,
 * and what its buttons write or start. Each test runs after seed, which fills the user profile and
 * the users/uid node. showProfile then builds a fresh Home, sets the referral credit count and
 * selects the account item. Assertions read the database back or take the next started intent from
 * the activity shadow.
 */
package com.fennonix.www.bidlow.fragmentsHome;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.TextView;

import com.fennonix.www.bidlow.AddressEdit;
import com.fennonix.www.bidlow.AppTest;
import com.fennonix.www.bidlow.BuyPoints;
import com.fennonix.www.bidlow.Home;
import com.fennonix.www.bidlow.R;
import com.fennonix.www.bidlow.startup.Splash;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import io.branch.referral.AnimatedDialog;
import io.branch.referral.PrefHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    /**
     * Signed-in user from seed; me is their users/uid node, which the tab reads for Name, Address
     * and Points and writes email, Redeemed and Transactions into.
     */
    private FirebaseUser user;
    private DatabaseReference me;

    /** A user signed up as MoreUserData leaves them: display name, email, Name, Address, Points. */
    @Before
    public void seed() {
        user = FirebaseAuth.signInWithPhoneNumber("+919876543210");
        user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("Asha").build());
        user.updateEmail("asha@mail.example");
        me = FirebaseDatabase.getInstance().getReference().child("users").child(user.getUid());
        me.child("Name").setValue("Asha");
        // The tab is expected to show this string verbatim, double space included.
        me.child("Address").setValue("Asha 12 MG Road Pune  MH 411001 ");
        me.child("Points").setValue(50);
        idle();
    }

    /**
     * credits is the referral count shown in referpointdisplay and added to Points on redeem. Each
     * call builds a new Home, so a changed profile is read again.
     */
    private Home showProfile(int credits) {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        PrefHelper.getInstance(home).setCreditCount(credits);
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.account);
        idle();
        return home;
    }

    private static String text(Home home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Values of the map at ref in the map's own order, or an empty list when nothing is stored; a
     * stored value that is not a map throws ClassCastException.
     */
    private static List<Object> entries(DatabaseReference ref) {
        Object value = read(ref);
        return value == null ? new ArrayList<>() : new ArrayList<>(((Map<?, ?>) value).values());
    }

    /**
     * Clicks, idles, then takes the next started intent, which removes it from the shadow's queue;
     * the result is null if the click started nothing.
     */
    private static Intent clickAndGetStarted(Home home, int id) {
        home.findViewById(id).performClick();
        idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void showsProfileAndEmailByVerification() {
        Home home = showProfile(3);
        assertEquals("Asha", text(home, R.id.username));
        assertEquals("+919876543210", text(home, R.id.mnumber));
        assertEquals("Asha 12 MG Road Pune  MH 411001 ", text(home, R.id.addressdispp));
        assertEquals("50", text(home, R.id.moneypointdisplay));
        assertEquals("3", text(home, R.id.referpointdisplay));
        TextView email = home.findViewById(R.id.aadharno);
        // An unverified email is shown with a suffix and in red, and saved to the node with a Not
        // prefix.
        assertEquals("asha@mail.example **Not Verified!** (Re-Login Required)", email.getText().toString());
        assertEquals(home.getResources().getColor(R.color.red_400), email.getCurrentTextColor());
        assertEquals("Not asha@mail.example", read(me.child("email")));
        assertEquals(View.VISIBLE, home.findViewById(R.id.emailv).getVisibility());
        home.findViewById(R.id.emailv).performClick();
        idle();
        assertEquals(1, user.getVerificationMailsSent());
        assertEquals("Verification Link Sent!", ShadowToast.getTextOfLatestToast());

        // After verification the next Home shows the bare email, saves it unprefixed and hides the
        // verify button.
        user.setEmailVerified(true);
        home = showProfile(0);
        assertEquals("asha@mail.example", text(home, R.id.aadharno));
        assertEquals("asha@mail.example", read(me.child("email")));
        assertEquals(View.GONE, home.findViewById(R.id.emailv).getVisibility());
        assertEquals("0", text(home, R.id.referpointdisplay));

        // Without Name and Address the tab shows placeholder texts instead of blanks.
        me.child("Name").removeValue();
        me.child("Address").removeValue();
        home = showProfile(0);
        assertEquals("Profile Not Complete", text(home, R.id.username));
        assertEquals("Please save your address!", text(home, R.id.addressdispp));
    }

    @Test
    public void redeemAddsCreditsToPoints() {
        Home home = showProfile(0);
        home.findViewById(R.id.redeempoint).performClick();
        idle();
        // With 0 credits only a toast appears and nothing is written.
        assertEquals("You have 0 Points.", ShadowToast.getTextOfLatestToast());
        assertNull(read(me.child("Redeemed")));
        assertNull(read(me.child("Transactions")));

        PrefHelper.getInstance(home).setCreditCount(7);
        // The date is taken before and after the click, so the check still passes if the day
        // changes during the redeem.
        String day = DateFormat.getDateInstance().format(new Date());
        home.findViewById(R.id.redeempoint).performClick();
        idle();
        String dayAfter = DateFormat.getDateInstance().format(new Date());
        // 50 points plus 7 credits gives 57.
        assertEquals(57L, read(me.child("Points")));
        List<Object> redeemed = entries(me.child("Redeemed"));
        assertEquals(1, redeemed.size());
        assertTrue(redeemed.get(0).equals(day + " 7 " + user.getUid())
                || redeemed.get(0).equals(dayAfter + " 7 " + user.getUid()));
        List<Object> transactions = entries(me.child("Transactions"));
        assertEquals(1, transactions.size());
        assertTrue(((String) transactions.get(0)).matches(
                "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d Redeemed 7 Points\\."));
        // The button is enabled again once the redeem has finished.
        assertTrue(home.findViewById(R.id.redeempoint).isEnabled());
    }

    @Test
    public void redeemStopsWhenPointsCannotBeRead() {
        Home home = showProfile(7);
        // With Points unreadable the redeem must stop before writing Redeemed or Transactions, and
        // the button must still end up enabled.
        FirebaseDatabase.denyReads(me.child("Points"));
        home.findViewById(R.id.redeempoint).performClick();
        idle();
        assertEquals("Error! Please check your network!", ShadowToast.getTextOfLatestToast());
        assertNull(read(me.child("Redeemed")));
        assertNull(read(me.child("Transactions")));
        assertTrue(home.findViewById(R.id.redeempoint).isEnabled());
    }

    @Test
    public void logoutSignsOutAndGoesToSplash() {
        Home home = showProfile(0);
        Intent next = clickAndGetStarted(home, R.id.Logout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(Splash.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("Logout!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonsOpenTheirScreensPagesAndMail() {
        Home home = showProfile(0);
        assertEquals(BuyPoints.class.getName(),
                clickAndGetStarted(home, R.id.addmorepoint).getComponent().getClassName());
        assertEquals(AddressEdit.class.getName(),
                clickAndGetStarted(home, R.id.editAddress).getComponent().getClassName());
        Intent bug = clickAndGetStarted(home, R.id.BugR);
        assertEquals("mailto:support@mail.example", bug.getDataString());
        assertTrue(bug.getStringExtra(Intent.EXTRA_TEXT).contains("My name is Asha."));
        Intent help = clickAndGetStarted(home, R.id.ccare);
        assertTrue(help.getStringExtra(Intent.EXTRA_TEXT).contains("Asha")
                && help.getStringExtra(Intent.EXTRA_TEXT).contains(user.getUid()));

        home.findViewById(R.id.referbtn).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof AnimatedDialog && sheet.isShowing());
        sheet.dismiss();

        // Without the browser package installed, each page button falls back to a store link for
        // that package and logs errors.
        int[] pages = {R.id.FAQ, R.id.TAC, R.id.PrivaceP};
        for (int page : pages) {
            assertEquals("market://details?id=com.android.chrome",
                    clickAndGetStarted(home, page).getDataString());
        }
        List<Object> errors = entries(FirebaseDatabase.getInstance().getReference().child("Errors"));
        // Each error entry is the browser package name followed by the user's uid.
        assertEquals(2 * pages.length, errors.size()); // the package and then its label not found
        for (Object error : errors) {
            assertEquals("com.android.chrome " + user.getUid(), error);
        }

        // Once the package is installed, each button opens its page as a custom tab with the
        // zblack toolbar color.
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        chrome.applicationInfo = new ApplicationInfo();
        chrome.applicationInfo.packageName = "com.android.chrome";
        shadowOf(home.getPackageManager()).installPackage(chrome);
        String[] urls = {"https://www.app-docs.example/faq-of-bid-low",
                "https://www.app-docs.example/tac-of-bid-low",
                "https://www.app-docs.example/privacy-policies-of-bid-low"};
        for (int i = 0; i < pages.length; i++) {
            Intent page = clickAndGetStarted(home, pages[i]);
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(urls[i], page.getDataString());
            assertEquals(home.getResources().getColor(R.color.zblack),
                    page.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
        }

        String fb = "https://www.facebook.com/examplepage/";
        // A browser activity resolving the VIEW intent for this exact URI is registered before
        // R.id.fblike is clicked.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.android.chrome";
        browser.activityInfo.name = "Main";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(fb)), browser);
        assertEquals(fb, clickAndGetStarted(home, R.id.fblike).getDataString());
    }
}
