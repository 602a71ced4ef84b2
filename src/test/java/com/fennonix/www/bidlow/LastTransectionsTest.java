/*
 * Checks that the transactions screen lists only the newest thirty entries of the user's
 * Transactions node, in push-key order, and that it follows new entries live.
 */
package com.fennonix.www.bidlow;

import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class LastTransectionsTest extends AppTest {

    private static List<String> shown(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((String) list.getAdapter().getItem(i));
        }
        return items;
    }

    private static List<String> range(int from, int to) {
        List<String> items = new ArrayList<>();
        // Both ends are inclusive, so range(2, 31) holds thirty entries.
        for (int i = from; i <= to; i++) {
            items.add("2019-01-01 10:00:00 Buy " + i + " Points.");
        }
        return items;
    }

    @Test
    public void showsLastThirtyInKeyOrderAndFollowsNewOnes() {
        String uid = FirebaseAuth.signInWithPhoneNumber("+919876543210").getUid();
        DatabaseReference transactions = FirebaseDatabase.getInstance().getReference()
                .child("users").child(uid).child("Transactions");
        // Thirty-one pushes push the first one out of the thirty shown; push keys sort in creation
        // order.
        for (String t : range(1, 31)) {
            transactions.push().setValue(t);
        }
        idle();
        LastTransections screen = Robolectric.buildActivity(LastTransections.class).setup().get();
        idle();
        ListView list = screen.findViewById(R.id.transectionlist);
        assertEquals(range(2, 31), shown(list));

        // One more push drops entry 2, so the list stays at thirty entries.
        transactions.push().setValue("2019-01-01 10:00:00 Buy 32 Points.");
        idle();
        assertEquals(range(3, 32), shown(list));
    }
}
