// Stand-in for Firebase Auth, which no registry here serves: thrown for a malformed credential,
// here a badly formatted email address.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String detailMessage) {
        super(detailMessage);
    }
}
