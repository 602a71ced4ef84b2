/*
 * Shows the signed-in user's transactions as plain text rows. It reads at most the last 30
 * children, by key order, under users/<uid>/Transactions. A child listener added in onCreate
 * appends and removes strings in list1, which backs the ListView adapter. The listener is detached
 * in onPause and the list emptied in onDestroy.
 */
package com.fennonix.www.bidlow;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Objects;

public class LastTransections extends AppCompatActivity {


    ArrayAdapter<String> adapter;
    ChildEventListener childEventListener;
    private ListView listview;
    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
    /**
     * requireNonNull makes construction fail straight away when no user is signed in, so the
     * activity must only be opened after login.
     */
    String uid = Objects.requireNonNull(user).getUid();
    DatabaseReference rootref = FirebaseDatabase.getInstance().getReference();
    DatabaseReference userdatabase = rootref.child("users");
    final DatabaseReference databaseReference = userdatabase.child(uid);
    final DatabaseReference transdbr = databaseReference.child("Transactions");

    private ArrayList<String> list1 = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_last_transections);

        listview = findViewById(R.id.transectionlist);

        // The adapter wraps list1 itself, so each change to list1 shows only after
        // notifyDataSetChanged().
        adapter = new ArrayAdapter<String>(this, R.layout.list_item_view, list1);
        listview.setAdapter(adapter);
       // limitToLast(30) keeps a window of the 30 highest keys. When a newer key arrives, the
       // oldest in the window is reported through onChildRemoved, which keeps list1 at 30 entries
       // or fewer.
       childEventListener =   transdbr.orderByKey().limitToLast(30).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String value = dataSnapshot.getValue(String.class);
                list1.add(value);
                adapter.notifyDataSetChanged();
            }

            // Edits to an existing transaction are not shown; the row keeps its first text.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                String value = dataSnapshot.getValue(String.class);
                // remove(Object) drops the first equal string, so with duplicate texts a different
                // row with the same text may be the one removed.
                list1.remove(value);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });



    }


    @Override
    public void onDestroy() {
        // Emptying list1 and notifying the adapter leaves the list blank if any view is still
        // drawn during teardown.
        list1.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Detaches the same listener object that onCreate registered, so no more child events
        // reach list1.
        transdbr.removeEventListener(childEventListener);
        super.onPause();
    }
}
