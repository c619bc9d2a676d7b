// Stand-in for com.google.firebase.iid.InstanceIdResult (Firebase instance id, not served).
package com.google.firebase.iid;

/**
 * In Firebase this is an interface.
 */
public class InstanceIdResult {
    private final String id;
    private final String token;

    public InstanceIdResult(String id, String token) {
        this.id = id;
        this.token = token;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
