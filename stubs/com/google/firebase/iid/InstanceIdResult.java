// Stand-in for Firebase Instance ID, which no registry here serves: this install's messaging
// token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    /**
     * The SDK's interface also has getId(); this one does not.
     */
    String getToken();
}
