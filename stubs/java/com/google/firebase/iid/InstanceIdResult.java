// Stand-in for Firebase's instance id result (its cloud service can't be had).
package com.google.firebase.iid;

public final class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
