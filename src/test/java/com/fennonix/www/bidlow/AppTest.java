package com.fennonix.www.bidlow;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: Robolectric, and the stand-ins' state cleared before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetStandIns() {
        FirebaseDatabase.reset();
        FirebaseAuth.reset();
    }

    /** Runs what is queued on the main looper (the stand-ins' callbacks and tasks). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value the database holds at ref (Long, Double, String, Boolean or a Map), or null. */
    protected static Object read(DatabaseReference ref) {
        // A one-element array lets the anonymous listener write a result out, since it can only
        // capture effectively final locals.
        final Object[] value = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The callback is queued on the main looper, so without this idle value[0] would still be
        // null.
        idle();
        return value[0];
    }

    protected static Object read(String path) {
        return read(FirebaseDatabase.getInstance().getReference().child(path));
    }
}
