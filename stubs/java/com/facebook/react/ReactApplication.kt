// Stand-in for React Native's host (its runtime loads native libraries that can't load on the
// JVM): the Application type that hands out the React Native host.
package com.facebook.react

interface ReactApplication {
    val reactNativeHost: ReactNativeHost
}
