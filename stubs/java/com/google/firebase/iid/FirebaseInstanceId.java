// Stand-in for Firebase's instance id (its cloud service can't be had), with the obfuscated
// members the worker calls: b() gives the instance id, h() the token, each made once.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String id;
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String b() {
        if (id == null) id = UUID.randomUUID().toString();
        return id;
    }

    public synchronized String h() {
        if (token == null) token = b() + ":" + UUID.randomUUID();
        return token;
    }

    public com.google.android.gms.tasks.Task<InstanceIdResult> getInstanceId() {
        return new com.google.android.gms.tasks.Task<>(new InstanceIdResult(h()));
    }
}
