// Stand-in for Firebase Instance ID (not served by any registry here): only the members this app calls.
package com.google.firebase.iid;

public interface InstanceIdResult {

    /**
     * Firebase's result also has getId.
     */
    String getToken();
}
