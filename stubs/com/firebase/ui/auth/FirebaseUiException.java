// Stand-in for FirebaseUI Auth, which no registry here serves: a sign-in failure carrying one
// of the ErrorCodes.
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {
    private final int errorCode;

    public FirebaseUiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
