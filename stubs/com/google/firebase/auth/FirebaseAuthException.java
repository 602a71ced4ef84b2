// Stand-in for Firebase Auth, which no registry here serves: the base of the auth errors, with
// the real error-code/message pair. (The real one extends com.google.firebase.FirebaseException,
// itself a plain Exception; that package is outside this stand-in, so it extends Exception.)
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
