// Stand-in for the Firebase Realtime Database SDK (not served by the registries here).
// In-memory and doing the work for real: a query is a location plus an optional
// "last n children by key" window, and listeners on it are told about the data they see.
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class Query {

    final String path;
    final int limit; // 0: no limit

    Query(String path, int limit) {
        this.path = path;
        this.limit = limit;
    }

    /** Children are always kept in key order, so this only makes a query of this location. */
    public Query orderByKey() {
        return new Query(path, limit);
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer!");
        }
        // A second limit replaces the first here; the SDK throws when a limit is already set.
        return new Query(path, limit);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, null);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.listen(this, null, listener);
        return listener;
    }

    /** On a plain reference this also removes the listener from queries made from it. */
    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.unlisten(path, limit, listener);
    }

    /** What this query sees of the node at its location. */
    Object view(Object node) {
        if (limit == 0 || !(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> all = (TreeMap<String, Object>) FirebaseDatabase.asMap(node);
        if (all.size() <= limit) {
            return all;
        }
        TreeMap<String, Object> last = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        for (Map.Entry<String, Object> e : all.descendingMap().entrySet()) {
            if (last.size() == limit) {
                break;
            }
            last.put(e.getKey(), e.getValue());
        }
        return last;
    }
}
