// Stand-in for the Firebase Realtime Database SDK (not served by the registries here).
// In-memory and doing the work for real: a reference names a location in the process-wide
// tree kept by FirebaseDatabase, and writes there are applied and reported to listeners.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Random;

public class DatabaseReference extends Query {

    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static long lastPushTime;
    private static final int[] lastRandChars = new int[12];

    DatabaseReference(String path) {
        super(path, 0);
    }

    /** pathString may hold several keys separated by slashes. */
    public DatabaseReference child(String pathString) {
        if (pathString == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        StringBuilder p = new StringBuilder(path);
        for (String key : pathString.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            validateKey(key, pathString);
            if (p.length() > 0) {
                p.append('/');
            }
            p.append(key);
        }
        return new DatabaseReference(p.toString());
    }

    /** A child with a new unique key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        synchronized (FirebaseDatabase.LOCK) {
            return child(nextPushId());
        }
    }

    /** The key of this location, or null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Writes value here (null removes the node). The task completes once the write is applied
     * and the listeners of the changed locations have been told, on the main thread.
     */
    public Task<Void> setValue(Object value) {
        return FirebaseDatabase.write(path, value);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    static void validateKey(String key, String path) {
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c == '/' || c < 32) {
                throw new DatabaseException("Invalid Firebase Database path: " + path
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
        }
    }

    // Like the service's push ids: 8 characters of creation time, then 12 random characters
    // that are counted up instead when two ids fall in the same millisecond. Call under LOCK.
    private static String nextPushId() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        if (now != lastPushTime) {
            for (int i = 0; i < 12; i++) {
                lastRandChars[i] = random.nextInt(64);
            }
        } else {
            int i = 11;
            while (i >= 0 && lastRandChars[i] == 63) {
                lastRandChars[i] = 0;
                i--;
            }
            if (i < 0) {
                lastPushTime = now + 1;
                return nextPushId();
            }
            lastRandChars[i]++;
        }
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        for (int i = 0; i < 12; i++) {
            id[8 + i] = PUSH_CHARS.charAt(lastRandChars[i]);
        }
        return new String(id);
    }
}
