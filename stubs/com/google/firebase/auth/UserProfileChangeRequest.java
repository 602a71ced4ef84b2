// Stand-in for Firebase Auth, which no registry here serves: a profile change for
// FirebaseUser.updateProfile; only fields that were set are changed.
package com.google.firebase.auth;

public class UserProfileChangeRequest {
    private final String displayName;
    private final boolean displayNameSet;

    private UserProfileChangeRequest(String displayName, boolean displayNameSet) {
        this.displayName = displayName;
        this.displayNameSet = displayNameSet;
    }

    public String getDisplayName() {
        return displayName;
    }

    boolean changesDisplayName() {
        return displayNameSet;
    }

    public static class Builder {
        private String displayName;
        private boolean displayNameSet;

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            this.displayNameSet = true;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayName, displayNameSet);
        }
    }
}
