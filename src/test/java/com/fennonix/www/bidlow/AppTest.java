package com.fennonix.www.bidlow;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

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
}
