// Stand-in for the Firebase Realtime Database SDK (not served by the registries here).
// In-memory and doing the work for real; nothing in the in-memory database fails, so nothing
// here produces one, but listeners receive this type in onCancelled.
package com.google.firebase.database;

public class DatabaseError {

    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
