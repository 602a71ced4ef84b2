// Stand-in for the Firebase Realtime Database SDK (not served by the registries here).
// An in-memory database for the whole process that does the work for real: it stores the
// tree, applies writes and tells listeners on the main thread, as the service would.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    // Orders keys as the service does: 32-bit integer keys first, numerically, then the rest
    // as strings.
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = intKey(a);
            Integer ib = intKey(b);
            if (ia != null && ib != null) {
                int cmp = ia.compareTo(ib);
                return cmp != 0 ? cmp : Integer.compare(a.length(), b.length());
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    // All state is guarded by LOCK. The tree is never changed in place: a write builds new maps
    // along its path, so a snapshot can hold on to the nodes it was given.
    static final Object LOCK = new Object();
    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();
    private static final List<String> deniedReads = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    /** Test hook: empties the tree, drops every listener and allows every read again. */
    public static void reset() {
        synchronized (LOCK) {
            root = null;
            deniedReads.clear();
            for (Registration r : registrations) {
                r.active = false;
            }
            registrations.clear();
        }
    }

    /**
     * Test hook: reads at ref and below are denied, as the service's security rules deny them;
     * their listeners are cancelled with "Permission denied" instead of being told the data.
     */
    public static void denyReads(DatabaseReference ref) {
        synchronized (LOCK) {
            deniedReads.add(ref.path);
        }
    }

    private static boolean denied(String path) {
        for (String d : deniedReads) {
            if (d.isEmpty() || path.equals(d) || path.startsWith(d + "/")) {
                return true;
            }
        }
        return false;
    }

    // ---- the tree ----

    private static Integer intKey(String key) {
        if (key.isEmpty() || key.length() > 11) {
            return null;
        }
        int i = key.charAt(0) == '-' ? 1 : 0;
        if (i == key.length()) {
            return null;
        }
        for (int j = i; j < key.length(); j++) {
            if (key.charAt(j) < '0' || key.charAt(j) > '9') {
                return null;
            }
        }
        long n = Long.parseLong(key);
        return n < Integer.MIN_VALUE || n > Integer.MAX_VALUE ? null : (int) n;
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    /** The node at path below node (a path relative to it), or null. */
    static Object get(Object node, String path) {
        for (String key : segments(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            copy.putAll(asMap(node));
        }
        Object child = put(copy.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            copy.remove(keys[i]);
        } else {
            copy.put(keys[i], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object node) {
        return (Map<String, Object>) node;
    }

    /** Turns a value the app writes into the form the service keeps; null means no node. */
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double) {
            double d = ((Number) value).doubleValue();
            boolean whole = d == Math.rint(d) && !Double.isInfinite(d)
                    && d >= Long.MIN_VALUE && d <= Long.MAX_VALUE;
            return whole ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Map) {
            TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new DatabaseException("Only Maps with String keys are supported,"
                            + " but found key " + e.getKey());
                }
                putChild(children, (String) e.getKey(), e.getValue());
            }
            return children.isEmpty() ? null : children;
        }
        // Lists, Floats and plain objects, which the real SDK writes, throw here.
        throw new DatabaseException("Values of type " + value.getClass().getName()
                + " are not supported by this stand-in");
    }

    private static void putChild(Map<String, Object> children, String key, Object value) {
        DatabaseReference.validateKey(key, key);
        Object child = normalize(value);
        if (child != null) {
            children.put(key, child);
        }
    }

    // ---- reads, writes and listeners ----

    static Task<Void> write(String path, Object value) {
        Object node = normalize(value);
        final TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        synchronized (LOCK) {
            root = put(root, segments(path), 0, node);
            for (Registration r : registrations) {
                if (r.childListener != null) {
                    r.update(root);
                }
            }
            post(new Runnable() {
                @Override
                public void run() {
                    done.setResult(null);
                }
            });
        }
        return done.getTask();
    }

    /** A value listener is told once; a child listener until it is removed. */
    static void listen(Query query, ValueEventListener valueListener,
            ChildEventListener childListener) {
        synchronized (LOCK) {
            Registration r = new Registration(query, valueListener, childListener);
            registrations.add(r);
            if (denied(query.path)) {
                r.cancel(new DatabaseError("Permission denied"));
            } else {
                r.start(root);
            }
        }
    }

    /** Drops the registrations of listener at path; limit 0 matches any query there. */
    static void unlisten(String path, int limit, ChildEventListener listener) {
        synchronized (LOCK) {
            Iterator<Registration> it = registrations.iterator();
            while (it.hasNext()) {
                Registration r = it.next();
                if (r.childListener == listener && r.query.path.equals(path)
                        && (limit == 0 || r.query.limit == limit)) {
                    r.active = false;
                    it.remove();
                }
            }
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** One listener on one query; remembers what it was last told, to tell it what changed. */
    static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        volatile boolean active = true;
        private Object seen;

        Registration(Query query, ValueEventListener valueListener,
                ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        void start(Object root) {
            seen = query.view(get(root, query.path));
            if (valueListener != null) {
                postValue(seen);
            } else {
                Map<String, Object> children = children(seen);
                String previous = null;
                for (Map.Entry<String, Object> e : children.entrySet()) {
                    postChild(EventType.ADDED, e.getValue(), previous);
                    previous = e.getKey();
                }
            }
        }

        /** Drops this registration and tells its listener why; call under LOCK. */
        void cancel(final DatabaseError error) {
            active = false;
            registrations.remove(this);
            post(new Runnable() {
                @Override
                public void run() {
                    if (valueListener != null) {
                        valueListener.onCancelled(error);
                    } else {
                        childListener.onCancelled(error);
                    }
                }
            });
        }

        void update(Object root) {
            Object now = query.view(get(root, query.path));
            if (now == null ? seen == null : now.equals(seen)) {
                return;
            }
            Map<String, Object> before = children(seen);
            seen = now;
            // Same order as the service: removed, then added, then changed.
            Map<String, Object> after = children(now);
            for (Map.Entry<String, Object> e : before.entrySet()) {
                if (!after.containsKey(e.getKey())) {
                    postChild(EventType.REMOVED, e.getValue(), null);
                }
            }
            for (EventType type : new EventType[] {EventType.ADDED, EventType.CHANGED}) {
                String previous = null;
                for (Map.Entry<String, Object> e : after.entrySet()) {
                    Object old = before.get(e.getKey());
                    boolean fires = type == EventType.ADDED
                            ? old == null : old != null && !old.equals(e.getValue());
                    if (fires) {
                        postChild(type, e.getValue(), previous);
                    }
                    previous = e.getKey();
                }
            }
        }

        private Map<String, Object> children(Object node) {
            return node instanceof Map ? asMap(node) : new TreeMap<String, Object>(KEY_ORDER);
        }

        private void postValue(Object node) {
            final DataSnapshot snapshot = new DataSnapshot(node);
            post(new Runnable() {
                @Override
                public void run() {
                    if (!active) {
                        return;
                    }
                    synchronized (LOCK) {
                        active = false;
                        registrations.remove(Registration.this);
                    }
                    valueListener.onDataChange(snapshot);
                }
            });
        }

        private void postChild(final EventType type, Object node, final String previous) {
            final DataSnapshot snapshot = new DataSnapshot(node);
            post(new Runnable() {
                @Override
                public void run() {
                    if (!active) {
                        return;
                    }
                    if (type == EventType.ADDED) {
                        childListener.onChildAdded(snapshot, previous);
                    } else if (type == EventType.CHANGED) {
                        childListener.onChildChanged(snapshot, previous);
                    } else {
                        childListener.onChildRemoved(snapshot);
                    }
                }
            });
        }
    }

    private enum EventType { ADDED, CHANGED, REMOVED }
}
