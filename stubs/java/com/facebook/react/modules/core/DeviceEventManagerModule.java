// Stand-in for React Native's device event module (its runtime can't load on the JVM): the JS
// module type native code emits events through.
package com.facebook.react.modules.core;

public final class DeviceEventManagerModule {
    private DeviceEventManagerModule() {
    }

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
