// Stand-in for Firebase Storage, which no registry here serves: a path to an object, which is
// the file at that path under FirebaseStorage's folder. Equal paths are equal references.
package com.google.firebase.storage;

import java.io.File;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** A reference below this one; pathString may hold several segments separated by '/'. */
    public StorageReference child(String pathString) {
        if (pathString == null || pathString.isEmpty()) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        StringBuilder childPath = new StringBuilder(path.equals("/") ? "" : path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.append('/').append(segment);
            }
        }
        if (childPath.length() == 0) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        return new StorageReference(childPath.toString());
    }

    /** The path from the root, starting with '/'; "/" for the root. */
    public String getPath() {
        return path;
    }

    /** The local file holding this object's bytes (it need not exist). */
    public File getLocalFile() {
        return new File(FirebaseStorage.folder(), path.substring(1));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && path.equals(((StorageReference) other).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
