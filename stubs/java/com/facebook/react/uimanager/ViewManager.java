// Stand-in for React Native's view manager type (its runtime can't load on the JVM); the app
// exports no native views.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
