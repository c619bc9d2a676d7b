// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase instance id, not served):
// one random instance id and token per process, handed out through an already complete task.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    /**
     * New in each process; the library keeps the id across restarts.
     */
    private final String id = UUID.randomUUID().toString();
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return new Task<>(new InstanceIdResult(id, token), null);
    }

    public String getToken() {
        return token;
    }
}
