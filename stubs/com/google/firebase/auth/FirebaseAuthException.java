// Stand-in for Firebase Auth, which no registry here serves: the base of the auth errors, with
// the real messages. (The real one extends com.google.firebase.FirebaseException, itself a plain
// Exception; that package is outside this stand-in, so it extends Exception.)
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    /**
     * No error code here, unlike the real class's getErrorCode.
     */
    public FirebaseAuthException(String detailMessage) {
        super(detailMessage);
    }
}
