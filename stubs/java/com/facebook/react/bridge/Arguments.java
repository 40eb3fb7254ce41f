// Stand-in for React Native's argument factory (its native maps can't load on the JVM).
package com.facebook.react.bridge;

public final class Arguments {
    private Arguments() {
    }

    public static WritableMap createMap() {
        return new WritableMap();
    }
}
