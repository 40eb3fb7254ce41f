// Stand-in for React Native's default activity delegate (its runtime can't load on the JVM):
// there is no renderer, so the Fabric flag is only kept.
package com.facebook.react.defaults;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class DefaultReactActivityDelegate extends ReactActivityDelegate {
    private final boolean fabricEnabled;

    public DefaultReactActivityDelegate(ReactActivity activity, String mainComponentName, boolean fabricEnabled) {
        super(activity, mainComponentName);
        this.fabricEnabled = fabricEnabled;
    }
}
