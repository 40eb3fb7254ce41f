// Stand-in for MPAndroidChart (not served by a registry the build reaches): the members the app calls.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
