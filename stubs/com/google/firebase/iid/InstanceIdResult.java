// Stand-in for Firebase Instance ID, which no registry here serves: this install's id and its
// messaging token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
