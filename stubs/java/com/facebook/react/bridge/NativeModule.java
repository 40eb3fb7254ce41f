// Stand-in for React Native's module type (its runtime can't load on the JVM).
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
