/*
 * Exercises the point-purchase screen end to end. A pack click sends its payment parameters to the
 * HashServer, the returned hash starts the PayUmoney payment activity, and a successful result
 * adds points and a transaction line under the user's node. buy waits for the hash answer, answer
 * replays the payment screen's result into BuyPoints, and valueAt reads the user's nodes back.
 * After each test the server is removed and payments are set to fail, so each case must install
 * and enable what it needs.
 */
package com.fennonix.www.bidlow;

import android.app.Activity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.payumoney.sdkui.ui.activities.PaymentActivity;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import merchant.HashServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class BuyPointsTest extends AppTest {

    /**
     * All nine pack buttons, in the same order as the points and amounts arrays of the per-pack
     * test; buy checks that each one is disabled while a request is pending.
     */
    private static final int[] PACKS = {R.id.doller2, R.id.doller5, R.id.doller10, R.id.doller20,
            R.id.doller50, R.id.doller100, R.id.doller200, R.id.doller400, R.id.doller};

    private BuyPoints buyPoints;
    private DatabaseReference userRef;

    @After
    public void stopStandIns() {
        // Both settings are static, so leaving them set would carry over into the next test.
        HashServer.uninstall();
        PayUmoneyFlowManager.setPaymentsSucceed(false);
    }

    /**
     * Signs a phone user in and optionally sets the email and display name. It idles before
     * building BuyPoints so the queued profile updates are applied before the activity is created.
     * userRef then points at that user's node under users.
     */
    private FirebaseUser open(String email, String name) {
        FirebaseUser user = FirebaseAuth.signInWithPhoneNumber("+919876543210");
        if (email != null) {
            user.updateEmail(email);
        }
        if (name != null) {
            user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(name).build());
        }
        idle();
        buyPoints = Robolectric.buildActivity(BuyPoints.class).setup().get();
        userRef = FirebaseDatabase.getInstance().getReference().child("users").child(user.getUid());
        return user;
    }

    /** Clicks a pack and waits (bounded) for the hash answer: the started payment, or null after a toast. */
    private ShadowActivity.IntentForResult buy(int packId) throws InterruptedException {
        // Counting toasts before the click lets the loop tell a new toast apart from earlier ones.
        int toasts = ShadowToast.shownToastCount();
        buyPoints.findViewById(packId).performClick();
        assertTrue("spinner", ShadowDialog.getLatestDialog().isShowing());
        for (int id : PACKS) {
            assertFalse("pack buttons disabled", buyPoints.findViewById(id).isEnabled());
        }
        // Polls every 50 ms for up to 10 seconds, running the main looper each time, because the
        // hash answer is not ready right after the click.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            idle();
            // The wait ends when a payment activity has been started or a new toast has appeared.
            // In both cases the spinner must be gone and every pack enabled again.
            if (shadowOf(buyPoints).peekNextStartedActivityForResult() != null
                    || ShadowToast.shownToastCount() > toasts) {
                assertFalse("spinner gone", ShadowDialog.getLatestDialog().isShowing());
                for (int id : PACKS) {
                    assertTrue("pack buttons enabled", buyPoints.findViewById(id).isEnabled());
                }
                // get, unlike peek, removes the started intent so the next buy does not see it
                // again; after a toast nothing was started and this returns null.
                return shadowOf(buyPoints).getNextStartedActivityForResult();
            }
        }
        // fail throws, so the return below is never reached.
        fail("no answer from the hash server");
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> paramsOf(ShadowActivity.IntentForResult started) {
        return (Map<String, String>) started.intent.getSerializableExtra(PaymentActivity.EXTRA_PARAMS);
    }

    /** Opens the payment screen as Android would, clicks Pay or Cancel and hands its result back. */
    private void answer(ShadowActivity.IntentForResult started, int buttonId) {
        assertEquals(PayUmoneyFlowManager.REQUEST_CODE_PAYMENT, started.requestCode);
        // The payment activity is built from the exact intent BuyPoints started, so it sees the
        // same parameters and hash.
        Activity payment = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        payment.findViewById(buttonId).performClick();
        assertTrue(payment.isFinishing());
        // receiveResult hands the payment screen's result code and data back to BuyPoints; idle
        // then runs the database writes and toasts that follow.
        shadowOf(buyPoints).receiveResult(started.intent, shadowOf(payment).getResultCode(),
                shadowOf(payment).getResultIntent());
        idle();
    }

    private Object valueAt(String child) {
        return read(userRef.child(child));
    }

    @Test
    public void paidTenPointPackAddsPointsAndTransaction() throws Exception {
        open("buyer@example.com", null);
        HashServer.install();
        PayUmoneyFlowManager.setPaymentsSucceed(true);

        ShadowActivity.IntentForResult started = buy(R.id.doller2);
        Map<String, String> params = paramsOf(started);
        // The amount is points / 2 × 1.02, so 10 points are charged 5 × 1.02 = 5.1.
        assertEquals("5.1", params.get("amount"));
        assertEquals("10 Points", params.get("productinfo"));
        assertTrue(params.get("txnid").startsWith("-"));
        assertEquals("+919876543210", params.get("phone"));
        // With no display name set, the literal No name is sent as the first name.
        assertEquals("No name", params.get("firstname"));
        assertEquals("buyer@example.com", params.get("email"));
        // the hash answered is the server's hash of the values it was posted
        assertEquals(HashServer.hashOf(params), started.intent.getStringExtra(PaymentActivity.EXTRA_MERCHANT_HASH));

        answer(started, PaymentActivity.PAY_BUTTON_ID);
        assertTrue(ShadowToast.showedToast("Payment Successful!"));
        assertEquals("10 Points Added!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The database returns whole numbers as Long, so the expected value is 10L.
        assertEquals(10L, valueAt("Points"));
        Map<String, Object> transactions = (Map<String, Object>) valueAt("Transactions");
        assertEquals(1, transactions.size());
        // The single transaction is a yyyy-MM-dd HH:mm:ss timestamp followed by the pack
        // description.
        assertTrue(transactions.values().iterator().next().toString()
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d Buy 10 Points\\."));
    }

    @Test
    public void eachPackChargesItsPricePlusTwoPercentAndAddsItsPoints() throws Exception {
        // no email: the fallback address is sent; the user's name is sent
        open(null, "Asha");
        // An existing 0 makes the first purchase an addition to a stored value rather than the
        // creation of the node.
        userRef.child("Points").setValue(0);
        idle();
        HashServer.install();
        PayUmoneyFlowManager.setPaymentsSucceed(true);

        // points[i] and amounts[i] belong to PACKS[i], and each amount is points / 2 × 1.02: 1000
        // points give 500 × 1.02 = 510.0, and 6000 give 3000 × 1.02 = 3060.0.
        int[] points = {10, 20, 50, 100, 200, 1000, 2000, 10000, 6000};
        String[] amounts = {"5.1", "10.2", "25.5", "51.0", "102.0", "510.0", "1020.0", "5100.0", "3060.0"};
        long total = 0;
        Map<String, Boolean> txnIds = new HashMap<>();
        for (int i = 0; i < PACKS.length; i++) {
            ShadowActivity.IntentForResult started = buy(PACKS[i]);
            Map<String, String> params = paramsOf(started);
            assertEquals(amounts[i], params.get("amount"));
            assertEquals(points[i] + " Points", params.get("productinfo"));
            assertEquals("Asha", params.get("firstname"));
            assertEquals("buyer@mail.example", params.get("email"));
            // Map.put returns null only for a new key, so this fails if any transaction id repeats
            // across the nine purchases.
            assertNull("fresh transaction id", txnIds.put(params.get("txnid"), true));

            answer(started, PaymentActivity.PAY_BUTTON_ID);
            total += points[i]; // from 0, then from some
            assertEquals(points[i] + " Points Added!", ShadowToast.getTextOfLatestToast());
            assertEquals(total, valueAt("Points"));
        }
        assertEquals(PACKS.length, ((Map<?, ?>) valueAt("Transactions")).size());
    }

    /** The n-th paid 20-point pack adds just 20 and one transaction: no earlier pack is left pending. */
    private void paidTwentyAddsJustTwenty(int n) throws InterruptedException {
        // Payments succeed only for this one purchase and are then switched back off, so the
        // caller's next buy fails unless it enables them again.
        PayUmoneyFlowManager.setPaymentsSucceed(true);
        answer(buy(R.id.doller5), PaymentActivity.PAY_BUTTON_ID);
        PayUmoneyFlowManager.setPaymentsSucceed(false);
        assertEquals("20 Points Added!", ShadowToast.getTextOfLatestToast());
        // n counts the successful 20-point buys so far; if an earlier unpaid attempt were also
        // credited, Points would exceed 20 × n and there would be more than n transactions.
        assertEquals(20L * n, valueAt("Points"));
        assertEquals(n, ((Map<?, ?>) valueAt("Transactions")).size());
    }

    @Test
    public void unpaidOfflineAndEmptyHashAddNothingAndLeaveNothingPending() throws Exception {
        open("buyer@example.com", null);
        HashServer.install();
        HashServer.uninstall(); // routed, but nothing answers: as offline

        assertNull(buy(R.id.doller2));
        assertEquals("Check Network!", ShadowToast.getTextOfLatestToast());
        assertNull(valueAt("Points"));
        HashServer.install();
        paidTwentyAddsJustTwenty(1);

        // An empty hash answer is handled like no answer, with the same toast and no payment
        // started.
        HashServer.answerEmpty(true);
        assertNull(buy(R.id.doller10));
        assertEquals("Check Network!", ShadowToast.getTextOfLatestToast());
        HashServer.answerEmpty(false);
        paidTwentyAddsJustTwenty(2);

        // Cancel and a failed payment both reach the payment screen but must add nothing, which
        // the paid 20-point buy after each of them confirms.
        answer(buy(R.id.doller20), PaymentActivity.CANCEL_BUTTON_ID);
        assertEquals("Payment Cancelled", ShadowToast.getTextOfLatestToast());
        paidTwentyAddsJustTwenty(3);

        answer(buy(R.id.doller50), PaymentActivity.PAY_BUTTON_ID);
        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());
        paidTwentyAddsJustTwenty(4);
    }
}
