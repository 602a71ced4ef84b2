// Stand-in for the Firebase Realtime Database SDK (not served by the registries here).
// In-memory and doing the work for real; nothing in the in-memory database fails, so nothing
// here produces one, but listeners receive this type in onCancelled.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
