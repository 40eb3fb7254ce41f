// Stand-in for React Native's new-architecture switch (its runtime can't load on the JVM):
// the new architecture is not loaded, so Fabric is off.
package com.facebook.react.defaults

object DefaultNewArchitectureEntryPoint {
    @JvmStatic
    var fabricEnabled: Boolean = false
        private set
}
