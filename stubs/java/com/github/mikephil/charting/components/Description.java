// Stand-in for MPAndroidChart (not served by a registry the build reaches): the members the app calls.
package com.github.mikephil.charting.components;

public class Description {
    private String text = "Description Label";

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }
}
