package ai.meltabex.android;

import com.ellebex.ElleBexModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.milenix.MileNixModule;
import com.quatatec.VersionInfoModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * JS can reach UpswingSdkModule only once this package is in the app's React package list. No
 * native views are exported.
 */
public class MyAppPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        return Arrays.<NativeModule>asList(new UpswingSdkModule(reactApplicationContext),
                new ElleBexModule(reactApplicationContext), new MileNixModule(reactApplicationContext),
                new VersionInfoModule(reactApplicationContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        return Collections.emptyList();
    }
}
