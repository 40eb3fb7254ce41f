// Stand-in for React Native's host (its runtime loads native libraries that can't load on the
// JVM): holds the app's packages and makes the module context; no JS engine runs.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;
    private ReactApplicationContext context;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    protected abstract List<ReactPackage> getPackages();

    /** The context the native modules are made with, one per host. */
    public synchronized ReactApplicationContext getReactApplicationContext() {
        if (context == null) context = new ReactApplicationContext(application);
        return context;
    }
}
