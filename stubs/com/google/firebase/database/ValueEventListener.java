// Stand-in for the Firebase Realtime Database SDK (not served by the registries here).
// In-memory and doing the work for real: told on the main thread about a location's data.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
