// Stand-in for Firebase Auth, which no registry here serves: an in-process account store with
// one user per phone number and at most one signed-in user.
// Test hooks: signInWithPhoneNumber(String) (also used by FirebaseUI's PhoneSignInActivity)
// and reset().
package com.google.firebase.auth;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    static final Object LOCK = new Object();
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Map<String, FirebaseUser> usersByPhone = new HashMap<>();
    private static FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        synchronized (LOCK) {
            return currentUser;
        }
    }

    public void signOut() {
        synchronized (LOCK) {
            currentUser = null;
        }
    }

    /** Test hook: signs in the user of this phone number, creating it on first sign-in. */
    public static FirebaseUser signInWithPhoneNumber(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.trim().isEmpty()) {
            throw new IllegalArgumentException("phone number is empty");
        }
        String phone = phoneNumber.trim();
        synchronized (LOCK) {
            FirebaseUser user = usersByPhone.get(phone);
            if (user == null) {
                user = new FirebaseUser(phone);
                usersByPhone.put(phone, user);
            }
            currentUser = user;
            return user;
        }
    }

    /** Test hook: forgets every user and signs out. */
    public static void reset() {
        synchronized (LOCK) {
            usersByPhone.clear();
            currentUser = null;
        }
    }

    static boolean isSignedIn(FirebaseUser user) {
        return currentUser == user;
    }

    static boolean emailTakenByOther(String email, FirebaseUser user) {
        for (FirebaseUser other : usersByPhone.values()) {
            if (other != user && email.equalsIgnoreCase(other.emailUnlocked())) {
                return true;
            }
        }
        return false;
    }
}
