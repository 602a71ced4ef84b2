// Stand-in for FirebaseUI Auth, which no registry here serves: the sign-in error codes, with
// the real values.
package com.firebase.ui.auth;

public final class ErrorCodes {
    public static final int UNKNOWN_ERROR = 0;
    public static final int NO_NETWORK = 1;

    private ErrorCodes() {
    }
}
