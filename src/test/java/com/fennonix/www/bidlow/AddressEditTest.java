/*
 * Drives the address-editing screen under Robolectric with a signed-in phone user and checks what
 * it writes to that user's Address node. Each case fills the seven fields, clicks save and runs
 * the main looper, then reads the node back through the base class helpers. The order fill, idle,
 * read matters, because reading earlier would see the database before the save.
 */
package com.fennonix.www.bidlow;

import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AddressEditTest extends AppTest {

    private DatabaseReference address;
    private AddressEdit screen;

    /**
     * Sign-in comes first so a current user exists when the activity is set up, and the Address
     * reference is built from that same uid.
     */
    @Before
    public void open() {
        String uid = FirebaseAuth.signInWithPhoneNumber("+919876543210").getUid();
        address = FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("Address");
        screen = Robolectric.buildActivity(AddressEdit.class).setup().get();
    }

    private void fill(String name, String flat, String street, String city, String landmark,
            String state, String pin) {
        // ids and values are paired by index, so both arrays must keep the order name, flat,
        // street, city, landmark, state, pin.
        int[] ids = {R.id.Nmaein, R.id.fname, R.id.addressstreet, R.id.cityin, R.id.landmarkin,
                R.id.state, R.id.pinc};
        String[] values = {name, flat, street, city, landmark, state, pin};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) screen.findViewById(ids[i])).setText(values[i]);
        }
        screen.findViewById(R.id.saveadd).performClick();
        idle();
    }

    private Object savedAddress() {
        return read(address);
    }

    @Test
    public void savesAddressWithoutLandmarkAndCloses() {
        fill("Asha", "12", "MG Road", "Pune", "", "MH", "411001");
        // Every field is followed by one space, so the empty landmark leaves two spaces between
        // Pune and MH, and the string ends in a space.
        assertEquals("Asha 12 MG Road Pune  MH 411001 ", savedAddress());
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusesEachEmptyRequiredField() {
        String[] full = {"Asha", "12", "MG Road", "Pune", "Near Park", "MH", "411001"};
        // Blanks one required field per pass on the same screen, so every rejected save must leave
        // the node empty and the activity open.
        for (int empty = 0; empty < full.length; empty++) {
            if (empty == 4) {
                continue; // the landmark is optional
            }
            String[] v = full.clone();
            v[empty] = "";
            fill(v[0], v[1], v[2], v[3], v[4], v[5], v[6]);
            Button title = screen.findViewById(R.id.Titleadd);
            assertEquals("Please Fill All The Fields.", title.getText().toString());
            assertEquals(screen.getResources().getColor(R.color.red_400), title.getCurrentTextColor());
            assertEquals("Please Fill All The Fields!", ShadowToast.getTextOfLatestToast());
            assertNull(savedAddress());
            assertFalse(screen.isFinishing());
        }
    }
}
