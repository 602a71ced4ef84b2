/*
 * Exercises the Winners tab of Home under Robolectric against a seeded database. seed() signs a
 * phone user in and writes three winner slots plus that user's address and dues. openWinners()
 * builds Home and selects the Winners item of the bottom navigation. Each test then reads view
 * texts or clicks buttons, and checks toasts, the wait dialog, the next started activity or the
 * fragment left in the container. Slot images are awaited by polling because Glide decodes them
 * off the main thread.
 */
package com.fennonix.www.bidlow.fragmentsHome;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.design.widget.BottomNavigationView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fennonix.www.bidlow.AppTest;
import com.fennonix.www.bidlow.Home;
import com.fennonix.www.bidlow.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Winners tab (fragmentsHome.winners) shown in Home through the bottom navigation. */
public class WinnersTest extends AppTest {
    /**
     * seed() signs in with this number and the claim mail body expects it again, so both uses must
     * stay the same number.
     */
    private static final String PHONE = "+919876543210";
    private final DatabaseReference db = FirebaseDatabase.getInstance().getReference();
    /**
     * Filled by seed(). It is both the key of the user's node and the value that marks a product
     * as won by this user.
     */
    private String uid;
    private Home home;

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @After
    public void dropStorage() {
        // TemporaryFolder deletes its root after each test, so without this the property would
        // point later tests at a folder that no longer exists.
        System.clearProperty(FirebaseStorage.DIR_PROPERTY);
    }

    /**
     * Builds a map from alternating keys and values, e.g. node("ID", 4, "pname", "Smart Watch")
     * gives {ID=4, pname=Smart Watch}. An odd argument count throws
     * ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and a repeated
     * key keeps its last value.
     */
    static Map<String, Object> node(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Slot 1: product 4 won by the user; slot 2: product 5 won by another; slot 3: none. */
    private void seed() {
        uid = FirebaseAuth.signInWithPhoneNumber(PHONE).getUid();
        // Products holds each slot's details with its product ID, and the top-level Product<ID>
        // keys hold the winner's uid. Slot 1 has ID 4 and Product4 is this user; slot 2 has ID 5
        // and Product5 is someone else; slot 3 has ID 0. Product6 is this user for the test that
        // later gives slot 3 the ID 6.
        db.child("Winners").setValue(node(
                "Products", node(
                        "Product1", node("ID", 4, "pname", "Smart Watch", "pprice", 1999, "pwinner", "Asha",
                                "pwinnerbid", 12.5, "gname", "Cap", "gprice", 99),
                        "Product2", node("ID", 5, "pname", "Earphones", "pprice", 499),
                        "Product3", node("ID", 0)),
                "Product4", uid, "Product5", "someoneelse", "Product6", uid));
        // The claim mail for slot 1 reports "250.0" from DueP14, the int stored here. Removing
        // DueP14 gives the nothing-due case.
        db.child("users").child(uid).setValue(node("Address", "12 MG Road, Pune", "DueP14", 250, "DueP36", 90));
    }

    private void openWinners() {
        home = Robolectric.buildActivity(Home.class).setup().get();
        idle();
        tab(R.id.navigation_winners);
    }

    /**
     * Selecting by id fires the navigation listener as a tap would, so the fragment swap goes
     * through the app's own code.
     */
    private void tab(int item) {
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(item);
        idle();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        idle();
    }

    private Object inContainer() {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The image once Glide has left the placeholder (Glide decodes on its own threads). */
    private Drawable loadedImage(int id) throws InterruptedException {
        ImageButton image = home.findViewById(id);
        // Polls up to 1000 times at 10 ms, about 10 s, while the image still shows the
        // image_loading placeholder. It then returns whatever is shown: the final bitmap, the
        // image_error drawable, or on timeout the placeholder itself, which the callers'
        // assertions reject.
        for (int i = 0; i < 1000 && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.image_loading; i++) {
            Thread.sleep(10);
            idle();
        }
        return image.getDrawable();
    }

    @Test
    public void slotsShowProductWinnerImageAndGift() throws Exception {
        // The test stores slot 1's picture under wProduct1/p1 in the storage folder. Slot 2 gets
        // no picture, so its image is expected to end on image_error.
        File picture = new File(storage.getRoot(), "wProduct1/p1");
        assertTrue(picture.getParentFile().mkdirs());
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", picture);
        System.setProperty(FirebaseStorage.DIR_PROPERTY, storage.getRoot().getPath());
        seed();
        openWinners();

        assertEquals("Smart Watch", text(R.id.p1title));
        assertEquals("₹ 1999", text(R.id.p1cost));
        assertEquals("Asha", text(R.id.pbc1));
        assertEquals("Winning Bid: ₹ 12.5", text(R.id.pbc1b));
        assertEquals("Clam Now!", text(R.id.bidnow1));
        Drawable stored = loadedImage(R.id.productimg);
        // Glide's cross-fade leaves a TransitionDrawable whose layer 1 is the loaded bitmap, which
        // shows the stored file was decoded rather than an error being shown.
        assertTrue(stored instanceof TransitionDrawable);
        assertTrue(((TransitionDrawable) stored).getDrawable(1) instanceof BitmapDrawable);

        assertEquals("Earphones", text(R.id.p2title));
        assertEquals("No Winner", text(R.id.pbc2));
        assertEquals("Buy Now!", text(R.id.bidnow2));
        assertEquals(R.drawable.image_error, shadowOf(loadedImage(R.id.p2roductimg)).getCreatedFromResId());

        assertEquals("Not Available!", text(R.id.p3title));
        assertEquals("No One!", text(R.id.pbc3));
        assertEquals("₹ 0.00", text(R.id.p3cost));
        assertFalse(home.findViewById(R.id.p3articipationgift).isEnabled());

        // The gift button swaps slot 1's title and price to the gname and gprice fields, so 99
        // shows as "₹ 99". Slot 2 has no gname, which is why its gift button gives the "No Gift!"
        // toast.
        click(R.id.participationgift);
        assertEquals("Cap", text(R.id.p1title));
        assertEquals("₹ 99", text(R.id.p1cost));
        click(R.id.participationgift2);
        assertEquals("No Gift!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void winnerClaimsByMail() {
        seed();
        openWinners();
        // The mail body is built from the user's address, the signed-in number, product ID 4, the
        // uid and slot 1's due, so changing any of these seed values changes this expectation.
        click(R.id.bidnow1);
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertEquals("Winner Product Clam!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hi..! My address is *12 MG Road, Pune " + PHONE + "* . I want to clam my winning products. PID 4"
                + " Token: *" + uid + "* _*Due Amount: 250.0*_", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void claimWithNothingDueClosesTheWaitDialog() {
        seed();
        // Making the user the winner of slot 2 as well, and removing DueP14, sends both claims
        // down the nothing-due path. That path must close the wait dialog without starting a mail.
        db.child("Winners").child("Product5").setValue(uid);
        db.child("users").child(uid).child("DueP14").removeValue();
        openWinners();
        click(R.id.bidnow1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.bidnow2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void leavingTheTabBeforeTheClaimReadsReturn() {
        seed();
        openWinners();
        // Clicked without idle(), so the claim's reads are still pending when the tab changes. The
        // bidding fragment must stay and no mail may start.
        home.findViewById(R.id.bidnow1).performClick();
        tab(R.id.bedding);
        assertTrue(inContainer() instanceof biddingFrag);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void claimRefusedWithoutWinnerProductAddressOrWin() {
        seed();
        openWinners();
        DatabaseReference slot3 = db.child("Winners").child("Products").child("Product3").child("ID");
        // Slot 3 walks through the refusals in turn. ID 0 gives "No Winners!", no ID gives "No
        // Product!", and ID 6 (Product6 is this user) with the address removed gives "Please Add
        // Address!" and moves to the account tab.
        click(R.id.bidnow3);
        assertEquals("No Winners!", ShadowToast.getTextOfLatestToast());
        slot3.removeValue();
        click(R.id.bidnow3);
        assertEquals("No Product!", ShadowToast.getTextOfLatestToast());

        slot3.setValue(6);
        db.child("users").child(uid).child("Address").removeValue();
        click(R.id.bidnow3);
        assertEquals("Please Add Address!", ShadowToast.getTextOfLatestToast());
        assertTrue(inContainer() instanceof Profile);
        assertEquals(R.id.account, ((BottomNavigationView) home.findViewById(R.id.navigation)).getSelectedItemId());

        tab(R.id.navigation_winners);
        // Product5 belongs to someone else, so this claim is refused and the wallet tab opens.
        click(R.id.bidnow2);
        assertEquals("You Are Not Winners!", ShadowToast.getTextOfLatestToast());
        assertTrue(inContainer() instanceof WalletFrag);
        assertEquals(R.id.wallet, ((BottomNavigationView) home.findViewById(R.id.navigation)).getSelectedItemId());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
