// Stand-in for Firebase Crashlytics (a cloud SDK that can't work without its servers): the
// recorded exceptions are logged on this machine.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w("Crashlytics", throwable);
    }
}
