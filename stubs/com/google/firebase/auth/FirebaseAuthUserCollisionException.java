// Stand-in for Firebase Auth, which no registry here serves: thrown when an email address
// already belongs to another account.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    public FirebaseAuthUserCollisionException(String detailMessage) {
        super(detailMessage);
    }
}
