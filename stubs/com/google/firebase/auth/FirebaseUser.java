// Stand-in for Firebase Auth, which no registry here serves: a phone-number account with a
// stable uid, a display name and an email that starts unverified. Its Tasks are real
// play-services Tasks, so their listeners run on the main thread.
// Test hooks: setEmailVerified(boolean) and getVerificationMailsSent().
package com.google.firebase.auth;

import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseUser {
    private final String uid;
    private final String phoneNumber;
    private String displayName;
    private String email;
    private boolean emailVerified;
    private int verificationMailsSent;

    FirebaseUser(String phoneNumber) {
        this.uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getDisplayName() {
        synchronized (FirebaseAuth.LOCK) {
            return displayName;
        }
    }

    public String getEmail() {
        synchronized (FirebaseAuth.LOCK) {
            return email;
        }
    }

    String emailUnlocked() {
        return email;
    }

    public boolean isEmailVerified() {
        synchronized (FirebaseAuth.LOCK) {
            return emailVerified;
        }
    }

    /** Fails once this user is no longer the signed-in one. */
    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        synchronized (FirebaseAuth.LOCK) {
            if (!FirebaseAuth.isSignedIn(this)) {
                return done(new FirebaseAuthException(
                        "The user's credential is no longer valid. The user must sign in again."));
            }
            // A request without a display name clears it here; the real call leaves unset fields
            // unchanged.
            displayName = request.getDisplayName();
            return done(null);
        }
    }

    public Task<Void> updateEmail(String newEmail) {
        synchronized (FirebaseAuth.LOCK) {
            if (newEmail == null || !Patterns.EMAIL_ADDRESS.matcher(newEmail).matches()) {
                return done(new FirebaseAuthInvalidCredentialsException(
                        "The email address is badly formatted."));
            }
            if (FirebaseAuth.emailTakenByOther(newEmail, this)) {
                return done(new FirebaseAuthUserCollisionException(
                        "The email address is already in use by another account."));
            }
            email = newEmail;
            emailVerified = false;
            return done(null);
        }
    }

    /** Records a verification mail for the current email; fails when there is no email. */
    public Task<Void> sendEmailVerification() {
        synchronized (FirebaseAuth.LOCK) {
            if (email == null) {
                return done(new FirebaseAuthException(
                        "This user has no email address to verify."));
            }
            verificationMailsSent++;
            return done(null);
        }
    }

    /** Test hook: marks the email as verified, as following the mailed link would. */
    public void setEmailVerified(boolean verified) {
        synchronized (FirebaseAuth.LOCK) {
            emailVerified = verified;
        }
    }

    /** Test hook: how many verification mails were asked for. */
    public int getVerificationMailsSent() {
        synchronized (FirebaseAuth.LOCK) {
            return verificationMailsSent;
        }
    }

    /**
     * Tasks come back already complete, unlike the real ones, which finish after a server round
     * trip.
     */
    private static Task<Void> done(Exception failure) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (failure == null) {
            source.setResult(null);
        } else {
            source.setException(failure);
        }
        return source.getTask();
    }
}
