// Stand-in for the Firebase Realtime Database SDK (not served by the registries here).
// In-memory and doing the work for real: thrown when a value can't be written or converted.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }
}
