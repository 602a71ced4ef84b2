/*
 * Checks the screen a signed-in user sees before the profile is complete. It seeds three live and
 * three upcoming product nodes under Products, opens the activity, and compares each slot's texts,
 * countdown, image and gift toggle with the seeded values. LIVE_VIEWS and UPCOMING_VIEWS list each
 * slot's view ids in a fixed column order, so one loop covers all slots. Every test signs a phone
 * user in and points the storage directory at a temporary folder first, and clears the property
 * afterwards. Bid buttons answer with a profile prompt, and the two bottom buttons start
 * MoreUserData or Home.
 */
package com.fennonix.www.bidlow.startup;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fennonix.www.bidlow.AppTest;
import com.fennonix.www.bidlow.Home;
import com.fennonix.www.bidlow.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdvertiseToCompleteProfileTest extends AppTest {
    // Per live slot: image, title, price, per bid, highest bidder, current price, countdown, bid, gift.
    private static final String[] LIVE = {"Product1", "Product2", "Product3"};
    /**
     * Tests read these rows by position, e.g. v[6] for the countdown and v[8] for the gift, so
     * each row's order must match the comment above.
     */
    private static final int[][] LIVE_VIEWS = {
            {R.id.productimg, R.id.p1title, R.id.p1cost, R.id.pbc, R.id.bidder, R.id.cprice, R.id.enddate, R.id.bidnow1, R.id.participationgift},
            {R.id.p2roductimg, R.id.p2title, R.id.p2cost, R.id.pbc2, R.id.bidder2, R.id.cprice2, R.id.end2date, R.id.bidnow2, R.id.participationgift2},
            {R.id.p3roductimg, R.id.p3title, R.id.p3cost, R.id.pbc3, R.id.bidder3, R.id.cprice3, R.id.end3date, R.id.bidnow3, R.id.p3articipationgift}};
    // Per upcoming slot: image, title, price, per bid, bid, gift.
    private static final String[] UPCOMING = {"uProduct1", "uProduct2", "uProduct3"};
    /**
     * These rows have 6 ids against 9 for live rows, and missingProductsAndGiftsShowAsSuch tells
     * the two kinds apart by that length.
     */
    private static final int[][] UPCOMING_VIEWS = {
            {R.id.up1productimg, R.id.up1p1title, R.id.up1p1cost, R.id.up1cpb, R.id.up1bidnow, R.id.up1participationgift},
            {R.id.up2productimg, R.id.up2p1title, R.id.up2p1cost, R.id.up2pbc, R.id.up2bidnow, R.id.up2participationgift},
            {R.id.up3productimg, R.id.up3p1title, R.id.up3p1cost, R.id.up3cpb, R.id.up3bidnow, R.id.up3participationgift}};

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private AdvertiseToCompleteProfile screen;

    @Before
    public void signInAndPointStorage() {
        FirebaseAuth.signInWithPhoneNumber("+919876543210");
        System.setProperty(FirebaseStorage.DIR_PROPERTY, storage.getRoot().getPath());
    }

    @After
    public void forgetStorage() {
        System.clearProperty(FirebaseStorage.DIR_PROPERTY);
    }

    /**
     * Writes the alternating key/value pairs as a new map at Products/<product>, replacing that
     * node. An odd argument count throws ArrayIndexOutOfBoundsException.
     */
    private static void seed(String product, Object... keysAndValues) {
        Map<String, Object> node = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            node.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        FirebaseDatabase.getInstance().getReference().child("Products").child(product).setValue(node);
    }

    /** An OverDate this many seconds ahead (at most), on a whole second as the service keeps it. */
    private static String inSeconds(long seconds) {
        long now = System.currentTimeMillis();
        // Drops the milliseconds before adding. For example, now at 10:00:00.750 plus 3600 gives
        // 11:00:00, which is 3599.25 s away, so the stored end is never more than the requested
        // seconds ahead. The pattern has no zone, so the default time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now - now % 1000 + seconds * 1000));
    }

    /** The seconds a "day:hour:min:sec" countdown shows. */
    private static long seconds(String span) {
        String[] p = span.split(":");
        // For "1:02:00:05" this gives ((1 * 24 + 2) * 60 + 0) * 60 + 5 = 93605. A span with fewer
        // than four fields throws ArrayIndexOutOfBoundsException, and a non-numeric field throws
        // NumberFormatException.
        return ((Long.parseLong(p[0]) * 24 + Long.parseLong(p[1])) * 60 + Long.parseLong(p[2])) * 60 + Long.parseLong(p[3]);
    }

    private void storeImage(String path) throws Exception {
        File file = new File(storage.getRoot(), path);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    private void open() {
        screen = Robolectric.buildActivity(AdvertiseToCompleteProfile.class).setup().get();
        idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The image Glide ends its cross-fade on, waiting (up to 20 s) for Glide's threads. */
    private Drawable loaded(int id) throws InterruptedException {
        ImageButton button = screen.findViewById(id);
        // Glide's cross-fade ends in a TransitionDrawable, a LayerDrawable whose layer 1 is the
        // loaded image. If none appears after 1000 polls, the cast below throws
        // ClassCastException.
        for (int i = 0; i < 1000 && !(button.getDrawable() instanceof LayerDrawable); i++) {
            Thread.sleep(20);
            idle();
        }
        return ((LayerDrawable) button.getDrawable()).getDrawable(1);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private int createdFrom(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void showsProductsAndPromptsForBids() throws Exception {
        // 26 hours is 93600 s, so slot 0's countdown shows at most 1:02:00:00, and slot k ends k
        // hours later.
        long start = System.currentTimeMillis(), countdown = 26 * 3600;
        for (int k = 0; k < 3; k++) {
            seed(LIVE[k], "ID", k + 1, "Title", "Phone " + k, "Price", 1000 + k, "PerBidCost", 2.5 + k,
                    "HighestBidder", "Ravi " + k, "CurrentBidPrice", 10.5 + k, "OverDate", inSeconds(countdown + k * 3600));
            seed(UPCOMING[k], "ID", k + 4, "Title", "Watch " + k, "Price", 300 + k, "PerBidCost", 1.5 + k);
        }
        storeImage("Product1/p1");
        open();
        // Seconds that may have passed since seeding: real ones, and the looper clock's frames.
        long late = (System.currentTimeMillis() - start) / 1000 + 2;

        for (int k = 0; k < 3; k++) {
            int[] v = LIVE_VIEWS[k];
            assertEquals("Phone " + k, text(v[1]));
            assertEquals("\u20B9 " + (1000 + k), text(v[2]));
            assertEquals("Per Bid " + (2.5 + k) + " Points.", text(v[3]));
            assertEquals("Ravi " + k, text(v[4]));
            assertEquals("Current Price \u20B9 " + (10.5 + k), text(v[5]));
            long left = seconds(text(v[6]));
            // The countdown must lie between the seeded span and that span minus late. For
            // example, slot 1 with late = 2 accepts 97198 to 97200.
            assertTrue(text(v[6]), left <= countdown + k * 3600 && left >= countdown + k * 3600 - late);
            int[] u = UPCOMING_VIEWS[k];
            assertEquals("Watch " + k, text(u[1]));
            assertEquals("\u20B9 " + (300 + k), text(u[2]));
            assertEquals("Per Bid " + (1.5 + k) + " Points.", text(u[3]));
        }
        long left = seconds(text(R.id.enddate));
        // Advancing the main looper by one second must lower the countdown by exactly one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(left - 1, seconds(text(R.id.enddate)));
        // Only Product1/p1 is stored, so only slot 1 is checked for a bitmap.
        assertTrue(((BitmapDrawable) loaded(R.id.productimg)).getBitmap().getWidth() > 0);

        click(R.id.bidnow1);
        assertEquals("Please Complete Your Profile!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bidsPromptGiftsShowAndButtonsOpenScreens() {
        for (int k = 0; k < 3; k++) {
            // Only the ID and gift fields are seeded, yet the gift buttons must still swap in the
            // gift name and price.
            seed(LIVE[k], "ID", k + 1, "GiftName", "Mug " + k, "GiftPrice", 100 + k);
            seed(UPCOMING[k], "ID", k + 4, "GiftName", "Cap " + k, "GiftPrice", 50 + k);
        }
        open();
        for (int k = 0; k < 3; k++) {
            int[] v = LIVE_VIEWS[k], u = UPCOMING_VIEWS[k];
            for (int bid : new int[] {v[7], u[4]}) {
                // Reset before each click, so the assertion reads this click's toast and not one
                // left from the previous bid.
                ShadowToast.reset();
                click(bid);
                assertEquals("Please Complete Your Profile!", ShadowToast.getTextOfLatestToast());
            }
            click(v[8]);
            assertEquals("Mug " + k, text(v[1]));
            assertEquals("\u20B9 " + (100 + k), text(v[2]));
            click(u[5]);
            assertEquals("Cap " + k, text(u[1]));
            assertEquals("\u20B9 " + (50 + k), text(u[2]));
        }
        click(R.id.CompleteBtn);
        // CompleteBtn opens MoreUserData and skip opens Home; each assertion takes the next
        // started activity in turn.
        assertEquals(MoreUserData.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click(R.id.skip);
        assertEquals(Home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingProductsAndGiftsShowAsSuch() {
        // Each slot is missing in a different way: ID 0, no ID, an OverDate a minute past, an
        // upcoming ID 0, uProduct2 not written at all, and uProduct3 with a title but no gift
        // name.
        seed("Product1", "ID", 0, "Title", "Old");
        seed("Product2", "Title", "No id");
        seed("Product3", "ID", 3, "Title", "Ended", "OverDate", inSeconds(-60));
        seed("uProduct1", "ID", 0);
        seed("uProduct3", "ID", 6, "Title", "Soon", "GiftPrice", 0);
        open();
        for (int[] v : new int[][] {LIVE_VIEWS[0], LIVE_VIEWS[1], UPCOMING_VIEWS[0], UPCOMING_VIEWS[1]}) {
            // Only live rows have 9 ids, so the length picks the gift column: index 8 for live
            // slots, 5 for upcoming ones.
            boolean live = v.length == LIVE_VIEWS[0].length;
            assertEquals("Not Available!", text(v[1]));
            assertEquals("\u20B9 0.00", text(v[2]));
            assertEquals("0.00", text(v[3]));
            assertFalse(screen.findViewById(live ? v[8] : v[5]).isEnabled());
            ImageButton image = screen.findViewById(v[0]);
            assertFalse(image.isEnabled());
            assertEquals(R.drawable.bidicon, createdFrom(image.getDrawable()));
        }
        assertEquals("Ended", text(R.id.p3title));
        assertEquals("No One!", text(R.id.bidder3));
        // A past OverDate shows "Time Over!", leaves "No One!" as bidder when none is seeded, and
        // gives the bid button the radish background, while the title stays.
        assertEquals("Time Over!", text(R.id.end3date));
        assertEquals(R.drawable.radish, createdFrom(screen.findViewById(R.id.bidnow3).getBackground()));

        // Slots with no gift name toast "No Gift!", turn the gift button radish, and leave the
        // title as it was, which is checked again after the loop.
        for (int gift : new int[] {R.id.p3articipationgift, R.id.up3participationgift}) {
            ShadowToast.reset();
            click(gift);
            assertEquals("No Gift!", ShadowToast.getTextOfLatestToast());
            assertEquals(R.drawable.radish, createdFrom(screen.findViewById(gift).getBackground()));
        }
        assertEquals("Ended", text(R.id.p3title));
    }
}
