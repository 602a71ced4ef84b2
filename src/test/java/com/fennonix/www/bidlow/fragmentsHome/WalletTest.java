/*
 * Tests the Wallet tab, reached through the wallet item of Home's bottom navigation, against a
 * seeded Winners node and user node. seed must run before openWallet: it signs in, writes three
 * wallet slots under Winners/Products with winner entries keyed Product4 to Product6, and the
 * user's points, address and bid record for product 4. Claims are checked through the points left,
 * the Transactions entry, the per-product points reset to 0, and the mailto intent the tab starts,
 * which openWallet makes resolvable by registering a mail activity.
 */
package com.fennonix.www.bidlow.fragmentsHome;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.BottomNavigationView;
import android.widget.TextView;

import com.fennonix.www.bidlow.AppTest;
import com.fennonix.www.bidlow.BuyPoints;
import com.fennonix.www.bidlow.Home;
import com.fennonix.www.bidlow.LastTransections;
import com.fennonix.www.bidlow.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.fennonix.www.bidlow.fragmentsHome.WinnersTest.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Wallet tab (fragmentsHome.WalletFrag) shown in Home through the bottom navigation. */
public class WalletTest extends AppTest {
    /**
     * Used for sign-in and expected again in claim mails, right after the address.
     */
    private static final String PHONE = "+919876543210";
    private final DatabaseReference db = FirebaseDatabase.getInstance().getReference();
    private String uid;
    private DatabaseReference user;
    private Home home;

    /** Slot 1: bid 20 of 50 points; slot 2: never bid; slot 3: won by the user. */
    private void seed(int points) {
        uid = FirebaseAuth.signInWithPhoneNumber(PHONE).getUid();
        user = db.child("users").child(uid);
        // Only Product6 names this user as winner, which makes slot 3 the won slot; slot 1 has a
        // gift and slot 2 has none.
        db.child("Winners").setValue(node(
                "Products", node(
                        "Product1", node("ID", 4, "pname", "Smart Watch", "pprice", 1999, "pontprice", 50, "gname", "Cap"),
                        "Product2", node("ID", 5, "pname", "Earphones", "pprice", 499, "pontprice", 40),
                        "Product3", node("ID", 6, "pname", "Speaker", "pprice", 2999, "pontprice", 70)),
                "Product4", "someoneelse", "Product5", "someoneelse", "Product6", uid));
        // setValue replaces the whole user node; PointsOnP14 = 20 records bids on slot 1 for
        // product ID 4.
        user.setValue(node("Points", points, "Address", "12 MG Road, Pune", "PointsOnP14", 20));
    }

    private void openWallet() {
        // The mail activity and its mailto VIEW filter let the claim's mail intent resolve. They
        // are registered after setup() but before the wallet tab is selected.
        ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_VIEW);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        home = Robolectric.buildActivity(Home.class).setup().get();
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
        idle();
        navigation().setSelectedItemId(R.id.wallet);
        idle();
    }

    private BottomNavigationView navigation() {
        return home.findViewById(R.id.navigation);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        idle();
    }

    /**
     * Consumes the next started intent and returns its class name, or null when nothing was
     * started.
     */
    private String started() {
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void showsBalanceSlotsAndOpensBuyAndTransactions() {
        seed(100);
        openWallet();
        assertEquals("Your Balance = 100 Points", text(R.id.balance));
        assertEquals("Smart Watch", text(R.id.p1name));
        assertEquals("₹ 1999", text(R.id.p1price));
        // Slot 1: the claim price of 50 minus the 20 points already bid gives 30.
        assertEquals("Clam Now!", text(R.id.p1clam));
        assertEquals("Your 30 Points will be deducted if you clam product. And No Money will be deducted if you clam Gift.",
                text(R.id.p1info));
        // Slot 2 had no bids, so it is a purchase at the full 40.
        assertEquals("Buy Now!", text(R.id.p2clam));
        assertEquals("Your 40 Points will be deducted if you Buy this product. Note : Product gift will not be send to you.",
                text(R.id.p2info));
        assertTrue(text(R.id.p3info).startsWith("Congratulations! You are the winner of this product!"));

        // Tapping the balance reads Points again.
        user.child("Points").setValue(120);
        click(R.id.balance);
        assertEquals("Your Balance = 120 Points", text(R.id.balance));
        click(R.id.add);
        assertEquals(BuyPoints.class.getName(), started());
        click(R.id.transectionlis);
        assertEquals(LastTransections.class.getName(), started());
    }

    @Test
    public void bidderClaimsProductWithPoints() {
        seed(100);
        openWallet();
        click(R.id.p1clam);
        // 100 - 30 = 70, and the bid record drops to 0, which later marks the product as claimed.
        assertEquals(70L, read(user.child("Points")));
        assertEquals(0L, read(user.child("PointsOnP14")));
        Map<?, ?> transactions = (Map<?, ?>) read(user.child("Transactions"));
        assertEquals(1, transactions.size());
        assertTrue(transactions.values().iterator().next().toString().endsWith(" Clam Product for 30 Points."));
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertEquals("Product Clam!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hi..! My address is *12 MG Road, Pune " + PHONE + "* . I want to clam my products. Product ID: 4"
                + " Token: *" + uid, mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void claimTappedTwiceQuicklyIsMadeOnce() {
        seed(100);
        openWallet();
        // This first tap is not idled, so both taps happen before any read returns; there must
        // still be only one deduction, one transaction and one mail.
        home.findViewById(R.id.p1clam).performClick();
        click(R.id.p1clam);
        assertEquals(70L, read(user.child("Points")));
        assertEquals(1, ((Map<?, ?>) read(user.child("Transactions"))).size());
        assertEquals("mailto:support@mail.example", shadowOf(home).getNextStartedActivity().getDataString());
        // A second mail would show up here.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void userWhoDidNotBidBuysProductWithPoints() {
        seed(100);
        openWallet();
        click(R.id.p2clam);
        // 100 - 40 = 60; PointsOnP25 ends at 0 though it was never seeded.
        assertEquals(60L, read(user.child("Points")));
        assertEquals(0L, read(user.child("PointsOnP25")));
        Map<?, ?> transactions = (Map<?, ?>) read(user.child("Transactions"));
        assertTrue(transactions.values().iterator().next().toString().endsWith(" Clam Product for 40 Points."));
        assertEquals("Hi..! My address is *12 MG Road, Pune " + PHONE + "* . I want to clam my products. Product ID: 5"
                + " Token: *" + uid, shadowOf(home).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void leavingTheTabBeforeReadsReturnStopsTheClaim() {
        seed(100);
        openWallet();
        home.findViewById(R.id.p1clam).performClick();
        // The tab changes before idle(), so the reads return after the wallet has been left;
        // nothing may be written.
        navigation().setSelectedItemId(R.id.navigation_winners);
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof winners);
        assertEquals(100L, read(user.child("Points")));
        assertNull(read(user.child("Transactions")));
    }

    @Test
    public void bidderClaimsGift() {
        seed(100);
        openWallet();
        click(R.id.g1clam);
        assertEquals("Clamed!", ShadowToast.getTextOfLatestToast());
        assertEquals(0L, read(user.child("PointsOnP14")));
        // A gift claim costs no points but still resets the bid record.
        assertEquals(100L, read(user.child("Points")));
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals("Product Gift Clam!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hi..! My address is *12 MG Road, Pune " + PHONE + "* . I want to clam my gift products. Product : Cap"
                + " Token: *" + uid, mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void claimRefusedWithTooFewPointsAfterClaimOrBidAndWinnerSentToWinners() {
        seed(10);
        openWallet();
        // 10 points is below the 30 this claim needs.
        click(R.id.p1clam);
        assertEquals("Add Points!", ShadowToast.getTextOfLatestToast());
        assertEquals(BuyPoints.class.getName(), started());

        // A bid record of 0 is reported as already claimed, ahead of the points shortfall against
        // the full 50.
        user.child("PointsOnP14").setValue(0);
        click(R.id.p1clam);
        assertEquals("Already Clamed!", ShadowToast.getTextOfLatestToast());
        click(R.id.p2clam);
        assertEquals("Add Points!", ShadowToast.getTextOfLatestToast());
        assertEquals(BuyPoints.class.getName(), started());
        assertEquals(10L, read(user.child("Points")));
        assertNull(read(user.child("Transactions")));
        // None of the refusals started a mail.
        assertNull(shadowOf(home).getNextStartedActivity());

        assertEquals("Clam Product!", text(R.id.p3clam));
        // The won slot leads to the winners tab instead of claiming.
        click(R.id.p3clam);
        assertEquals(R.id.navigation_winners, navigation().getSelectedItemId());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof winners);
    }
}
