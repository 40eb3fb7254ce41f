// Stand-in for React Native's activity delegate (its runtime can't load on the JVM): makes the
// React root for the main component, with the host's module context attached to the activity.
package com.facebook.react;

import android.widget.FrameLayout;

public class ReactActivityDelegate {
    private final ReactActivity activity;
    private final String mainComponentName;

    public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    void onCreate() {
        ReactNativeHost host = ((ReactApplication) activity.getApplication()).getReactNativeHost();
        host.getReactApplicationContext().setCurrentActivity(activity);
        FrameLayout root = new FrameLayout(activity);
        root.setContentDescription(mainComponentName);
        activity.setContentView(root);
    }
}
