// Stand-in for Firebase Instance ID (not served by any registry here): only the members this app calls.
// No Firebase server is reachable, so the instance id is generated here (random, once per process)
// and also serves as the token.
package com.google.firebase.iid;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String id;

    private FirebaseInstanceId(String id) {
        this.id = id;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            instance = new FirebaseInstanceId(
                    Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        }
        return instance;
    }

    public String getToken() {
        return id;
    }

    /**
     * Already complete when returned, while Firebase's task completes only after the server
     * replies.
     */
    public Task<InstanceIdResult> getInstanceId() {
        final String token = getToken();
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
