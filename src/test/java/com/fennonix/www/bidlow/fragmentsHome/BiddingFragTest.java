/*
 * Drives the Home activity's bidding slots under Robolectric against the Firebase database. Each
 * test seeds user and product nodes, builds Home, clicks slot views, then checks both the rendered
 * texts and what the database holds afterwards. Products live under Products/ProductN, and an
 * accepted bid is expected to change the user's points, a per-product points and due record, the
 * product's price, bidder list and highest bidder, and a winner entry. The @Before sign-in and the
 * storage folder are shared by every test. The helpers click, children, startHome and imageOf call
 * idle() so callbacks have run before assertions.
 */
package com.fennonix.www.bidlow.fragmentsHome;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennonix.www.bidlow.AppTest;
import com.fennonix.www.bidlow.BuyPoints;
import com.fennonix.www.bidlow.Home;
import com.fennonix.www.bidlow.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BiddingFragTest extends AppTest {

    /**
     * Same pattern as the OverDate strings, so date() output and the OverDate read back in the
     * extension test compare as equal strings.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Regex for a yyyy-MM-dd HH:mm:ss prefix plus its trailing space, put in front of the expected
     * text of transaction and bidder entries.
     */
    private static final String STAMP = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d ";
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * A new folder per test; signIn points the storage property at it and storageFile writes
     * images into it.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private String uid;
    private ActivityController<Home> controller;
    private Home home;

    /**
     * Runs before every test and gives the signed-in user 100 points, so one bid at cost 5 is
     * affordable and leaves 95.
     */
    @Before
    public void signIn() {
        System.setProperty(FirebaseStorage.DIR_PROPERTY, storage.getRoot().getPath());
        uid = FirebaseAuth.signInWithPhoneNumber("+919876543210").getUid();
        db("users/" + uid + "/Name").setValue("Asha");
        db("users/" + uid + "/Points").setValue(100);
    }

    @After
    public void clearStorage() {
        // The property is process-wide, so it is cleared to keep the next test, whose folder
        // differs, from seeing this path.
        System.clearProperty(FirebaseStorage.DIR_PROPERTY);
    }

    private static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** The values of the children at path, in key order. */
    private static List<Object> children(String path) {
        // values is filled only inside onDataChange; the list is returned after idle(), and a
        // cancelled read leaves it empty.
        final List<Object> values = new ArrayList<>();
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    values.add(child.getValue());
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return values;
    }

    private static String date(long millis) {
        return SDF.format(new java.util.Date(millis));
    }

    /**
     * Replaces the whole Products/slot node with keyValues read as alternating key and value. An
     * odd count throws ArrayIndexOutOfBoundsException and a non-String key throws
     * ClassCastException. Keys not given are absent, which is how tests model a slot with no
     * bidder, gift or cost.
     */
    private static void product(String slot, Object... keyValues) {
        Map<String, Object> node = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            node.put((String) keyValues[i], keyValues[i + 1]);
        }
        db("Products/" + slot).setValue(node);
    }

    /**
     * Slot 1 with product ID 7, cost 5 per bid, starting price 1.5, no highest bidder and a gift;
     * only the end time varies between tests.
     */
    private static void phone(long overDate) {
        product("Product1", "ID", 7, "Title", "Phone", "Price", 9999, "PerBidCost", 5,
                "CurrentBidPrice", 1.5, "GiftName", "Watch", "GiftPrice", 499, "OverDate", date(overDate));
    }

    /**
     * Copies the radish drawable to path under the storage folder, creating parent directories, so
     * that slot's image load finds a real file.
     */
    private void storageFile(String path) throws Exception {
        File file = new File(storage.getRoot(), path);
        file.getParentFile().mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.radish)) {
            Files.copy(in, file.toPath());
        }
    }

    /**
     * Idles on both sides of setup(), so the seeded writes are in place when Home is built and its
     * first loads are handled before any assertion.
     */
    private void startHome() {
        idle();
        controller = Robolectric.buildActivity(Home.class).setup();
        home = controller.get();
        idle();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // Resetting first means toast() reports only a toast made by this click, never one left
        // from an earlier click.
        ShadowToast.reset();
        home.findViewById(id).performClick();
        idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The drawable resource an image shows once Glide's load has ended (-1: a loaded picture). */
    private int imageOf(int id) throws InterruptedException {
        ImageView image = home.findViewById(id);
        // Polls up to 500 times with 20 ms sleeps, about ten seconds, since idling alone may not
        // let the image load finish. If the placeholder never changes, image_loading is returned
        // and the caller's assertion fails.
        for (int i = 0; i < 500; i++) {
            idle();
            int res = shadowOf(image.getDrawable()).getCreatedFromResId();
            if (res != R.drawable.image_loading) {
                return res;
            }
            Thread.sleep(20);
        }
        return R.drawable.image_loading;
    }

    /**
     * Parses a d:h:m:s countdown into seconds; for 1:0:59:58 it gives ((1*24+0)*60+59)*60+58 =
     * 89998. Fewer than four fields throws ArrayIndexOutOfBoundsException, and non-numeric text
     * such as Time Over! throws NumberFormatException.
     */
    private static long secondsLeft(String countdown) {
        long[] f = Arrays.stream(countdown.split(":")).mapToLong(Long::parseLong).toArray();
        return ((f[0] * 24 + f[1]) * 60 + f[2]) * 60 + f[3];
    }

    /**
     * Adapter items in position order, which lets the bidder list be checked oldest first.
     */
    private static List<Object> items(ListView list) {
        List<Object> items = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    @Test
    public void showsLiveSlotsWithCountdownsAndImages() throws Exception {
        // Slot 1 ends in a day and an hour and slot 2 in a day, while slot 3 is empty; only slot 1
        // gets an image file.
        phone(System.currentTimeMillis() + DAY + 3600 * 1000L);
        product("Product2", "ID", 8, "Title", "Fan", "Price", 1500, "PerBidCost", 2.5,
                "HighestBidder", "Ravi", "CurrentBidPrice", 3.2, "OverDate", date(System.currentTimeMillis() + DAY));
        product("Product3", "ID", 0);
        storageFile("Product1/p1");
        startHome();

        assertEquals("Phone", text(R.id.p1title));
        assertEquals("₹ 9999", text(R.id.p1cost));
        // PerBidCost was stored as the integer 5, yet the text shows it as 5.0.
        assertEquals("Per Bid 5.0 Points.", text(R.id.pbc));
        // Slot 1 was seeded without HighestBidder.
        assertEquals("No One!", text(R.id.bidder));
        assertEquals("Current Price ₹ 1.5", text(R.id.cprice));
        assertEquals("Per Bid 2.5 Points.", text(R.id.pbc2));
        assertEquals("Ravi", text(R.id.bidder2));
        assertEquals("Current Price ₹ 3.2", text(R.id.cprice2));
        // ID 0 marks an empty slot.
        assertEquals("Not Available!", text(R.id.p3title));
        // Just under 25 hours left reads as 1 day, 0 hours, then minutes and seconds.
        assertTrue(text(R.id.enddate), text(R.id.enddate).matches("1:0:\\d+:\\d+"));
        long left = secondsLeft(text(R.id.enddate));
        // Advancing the main looper clock by 10 s must lower the countdown by exactly 10, so the
        // countdown follows the looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(left - 10, secondsLeft(text(R.id.enddate)));

        // -1 is the picture loaded from slot 1's file; slot 2 has no file, so its image ends on
        // image_error.
        assertEquals(-1, imageOf(R.id.productimg));
        assertEquals(R.drawable.image_error, imageOf(R.id.p2roductimg));
    }

    @Test
    public void bidNowSpendsPointsAndMakesTheUserHighestBidder() {
        phone(System.currentTimeMillis() + DAY);
        db("users/" + uid + "/PointsOnP17").setValue(10);
        startHome();

        // Worked bid at cost 5: points go from 100 to 95, the per-product points from 10 to 15,
        // and the price from 1.5 to 1.6. The key PointsOnP17 joins slot 1 with product ID 7, and
        // so does DueP17.
        click(R.id.bidnow1);

        assertEquals("Done!", toast());
        assertEquals(95L, read("users/" + uid + "/Points"));
        assertEquals(15L, read("users/" + uid + "/PointsOnP17"));
        assertEquals("Asha", read("Products/Product1/HighestBidder"));
        // The winner entry is keyed by the product ID, 7, not by the slot.
        assertEquals(uid, read("Winners/Product7"));
        assertEquals(1.6, read("Products/Product1/CurrentBidPrice"));
        assertEquals(1.6, read("users/" + uid + "/DueP17"));
        List<Object> transactions = children("users/" + uid + "/Transactions");
        assertEquals(1, transactions.size());
        assertTrue(((String) transactions.get(0)).matches(STAMP + "Bid 5.0 Points\\."));
        List<Object> bidders = children("Products/Product1/BidderList");
        assertEquals(1, bidders.size());
        assertTrue(((String) bidders.get(0)).matches(STAMP + "Asha"));
        // BidsOf7 holds a "name uid" entry for the bid, keyed by product ID.
        assertEquals(Arrays.asList("Asha " + uid), children("Products/BiddersID/BidsOf7"));
        assertEquals("Asha", text(R.id.bidder));
        assertEquals("Current Price ₹ 1.6", text(R.id.cprice));
    }

    @Test
    public void aBidRaisesTheCurrentPriceFirstSetAfterTheTabOpened() {
        product("Product1", "ID", 7, "Title", "Phone", "PerBidCost", 5, "OverDate", date(System.currentTimeMillis() + DAY));
        startHome();
        // The price is written after Home is built. A result of 2.1 shows the bid adds 0.1 to the
        // value stored at bid time, not to one loaded when the tab opened.
        db("Products/Product1/CurrentBidPrice").setValue(2.0);

        click(R.id.bidnow1);
        assertEquals(2.1, read("Products/Product1/CurrentBidPrice"));
        assertEquals(2.1, read("users/" + uid + "/DueP17"));
    }

    @Test
    public void withoutEnoughPointsTheBidSendsTheUserToBuyPoints() {
        phone(System.currentTimeMillis() + DAY);
        // 2 points is under the per-bid cost of 5.
        db("users/" + uid + "/Points").setValue(2);
        startHome();

        click(R.id.bidnow1);
        assertEquals("Add Points!", toast());
        assertEquals(BuyPoints.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // A refused bid spends nothing.
        assertEquals(2L, read("users/" + uid + "/Points"));

        // A missing Points value is refused the same way as too few points.
        db("users/" + uid + "/Points").setValue(null);
        click(R.id.bidnow1);
        assertEquals("Add Points!", toast());
        assertEquals(BuyPoints.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Neither refusal leaves a highest bidder or a winner.
        assertNull(read("Products/Product1/HighestBidder"));
        assertNull(read("Winners/Product7"));
    }

    @Test
    public void aBidInTheLastTenSecondsExtendsTheAuctionAndBiddingEndsAtTimeOver() throws Exception {
        phone(System.currentTimeMillis() + DAY);
        startHome();
        // Eight seconds left: the product image refreshes the slot and restarts its countdown.
        String over = date(System.currentTimeMillis() + 8000);
        db("Products/Product1/OverDate").setValue(over);
        click(R.id.productimg);
        assertTrue(text(R.id.enddate), text(R.id.enddate).matches("0:0:0:[0-8]"));

        click(R.id.bidnow1);
        assertEquals("Done!", toast());
        // The bid came with under 10 s left and moves OverDate 10,000 ms past its old value, not
        // past the current time.
        assertEquals(date(SDF.parse(over).getTime() + 10000), read("Products/Product1/OverDate"));
        // More than 10 s left shows the countdown restarted from the new end time.
        assertTrue(text(R.id.enddate), secondsLeft(text(R.id.enddate)) > 10);

        // 30 s is well past the extended end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("Time Over!", text(R.id.enddate));
        click(R.id.bidnow1);
        assertEquals("Biding Over!", toast());
        // Only the single accepted bid of 5 was charged: 100 - 5 = 95.
        assertEquals(95L, read("users/" + uid + "/Points"));
    }

    @Test
    public void countdownsStartAgainWhenHomeComesBack() {
        phone(System.currentTimeMillis() + DAY);
        startHome();
        // Home is stopped before the end time changes, so only restart and resume can pick up the
        // new value.
        controller.pause().stop();
        // The auction ends while the user is on another screen.
        db("Products/Product1/OverDate").setValue(date(System.currentTimeMillis() - 1000));
        controller.restart().resume();
        idle();

        assertEquals("Time Over!", text(R.id.enddate));
        click(R.id.bidnow1);
        assertEquals("Biding Over!", toast());
        // The refused bid leaves all 100 points.
        assertEquals(100L, read("users/" + uid + "/Points"));
    }

    @Test
    public void biddersAndGiftButtonsToggleTheirWindows() throws Exception {
        phone(System.currentTimeMillis() + DAY);
        product("Product2", "ID", 8, "Title", "Fan", "Price", 1500, "PerBidCost", 2, "GiftPrice", 0,
                "OverDate", date(System.currentTimeMillis() + DAY));
        // Push keys sort in creation order, so these five are stored oldest first.
        for (int i = 1; i <= 5; i++) {
            db("Products/Product1/BidderList").push().setValue("2024-01-01 10:00:0" + i + " Bidder" + i);
        }
        storageFile("Product1/p2");
        startHome();
        ListView list = home.findViewById(R.id.listp1);
        assertEquals(View.GONE, list.getVisibility());

        // The bidder button swaps the slot's title, price and image for the list.
        click(R.id.bidder);
        assertEquals("Last 5 Bidders!", text(R.id.p1title));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.p1cost).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.productimg).getVisibility());
        assertEquals("2024-01-01 10:00:01 Bidder1", items(list).get(0));
        // A sixth bid drops the oldest of the five shown.
        click(R.id.bidnow1);
        List<Object> shown = items(list);
        assertEquals(5, shown.size());
        assertEquals("2024-01-01 10:00:02 Bidder2", shown.get(0));
        assertTrue(((String) shown.get(4)).matches(STAMP + "Asha"));
        click(R.id.bidder);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.productimg).getVisibility());
        assertEquals("Phone", text(R.id.p1title));

        // The gift toggle reuses the slot's title, price and image views; the image loads from the
        // Product1/p2 file.
        click(R.id.participationgift);
        assertEquals("Watch", text(R.id.p1title));
        assertEquals("₹ 499", text(R.id.p1cost));
        assertEquals(-1, imageOf(R.id.productimg));
        click(R.id.participationgift);
        assertEquals("Phone", text(R.id.p1title));
        assertEquals("₹ 9999", text(R.id.p1cost));

        // A GiftPrice of 0 gives only a toast, and the slot keeps its own title.
        click(R.id.participationgift2);
        assertEquals("No Gift!", toast());
        assertEquals("Fan", text(R.id.p2title));
    }

    @Test
    public void emptyAndUpcomingSlotsTakeNoBids() {
        product("Product1", "ID", 0);
        product("Product2", "ID", 0);
        // Slot 3 has no per-bid cost, so it takes no bids either.
        product("Product3", "ID", 9, "Title", "Bag", "OverDate", date(System.currentTimeMillis() + DAY));
        product("uProduct1", "ID", 3, "Title", "Laptop", "Price", 40000, "PerBidCost", 8);
        startHome();
        assertEquals("Not Available!", text(R.id.p1title));
        assertEquals("Not Available!", text(R.id.p2title));
        assertEquals("Bag", text(R.id.p3title));
        assertEquals("Laptop", text(R.id.up1p1title));

        // Each of these clicks must leave no dialog showing and, as the checks below confirm,
        // spend no points.
        click(R.id.bidnow1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.bidnow2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.bidnow3);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(read("Products/Product3/HighestBidder"));
        assertEquals(100L, read("users/" + uid + "/Points"));

        // Upcoming slots, stored under uProductN, refuse bids with a toast.
        click(R.id.up1bidnow);
        assertEquals("Not Available!", toast());
    }
}
