// Stand-in for Firebase Storage, which no registry here serves: objects are files under a
// local folder, the system property "bidlow.storage.dir" (default: <java.io.tmpdir>/bidlow-storage),
// read on each access so a run or a test can point it elsewhere.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    public static final String DIR_PROPERTY = "bidlow.storage.dir";

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("/");
    }

    static File folder() {
        String dir = System.getProperty(DIR_PROPERTY);
        return dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "bidlow-storage");
    }
}
