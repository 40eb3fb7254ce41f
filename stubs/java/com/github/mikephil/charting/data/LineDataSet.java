// Stand-in for MPAndroidChart (not served by a registry the build reaches): the members the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private final List<Entry> entries;
    private final String label;
    private Mode mode = Mode.LINEAR;
    private int color = Color.BLUE;
    private float lineWidth = 1f;
    private float formLineWidth = 1f;
    private boolean visible = true;
    private boolean highlightEnabled = true;
    private boolean drawCircles = true;
    private boolean drawCircleHole = true;
    private boolean drawValues = true;
    private boolean drawFilled;
    private boolean dashed;
    private int circleColor = Color.BLUE;
    private int valueTextColor = Color.BLACK;
    private Drawable fillDrawable;

    public LineDataSet(List<Entry> entries, String label) {
        // A null list throws here, while MPAndroidChart starts an empty one; the list is also
        // copied, where MPAndroidChart keeps the caller's list.
        this.entries = new ArrayList<>(entries);
        this.label = label;
    }

    @Override public List<Entry> getEntries() { return entries; }
    public String getLabel() { return label; }
    public Mode getMode() { return mode; }
    public void setMode(Mode mode) { this.mode = mode; }
    @Override public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public float getLineWidth() { return lineWidth; }
    public void setLineWidth(float width) { lineWidth = width; }
    public float getFormLineWidth() { return formLineWidth; }
    public void setFormLineWidth(float width) { formLineWidth = width; }
    @Override public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isHighlightEnabled() { return highlightEnabled; }
    public void setHighlightEnabled(boolean enabled) { highlightEnabled = enabled; }
    public void setDrawCircles(boolean draw) { drawCircles = draw; }
    public boolean isDrawCirclesEnabled() { return drawCircles; }
    public void setDrawCircleHole(boolean draw) { drawCircleHole = draw; }
    public void setDrawValues(boolean draw) { drawValues = draw; }
    public void setDrawFilled(boolean filled) { drawFilled = filled; }
    public boolean isDrawFilledEnabled() { return drawFilled; }
    public void setCircleColor(int color) { circleColor = color; }
    public void setValueTextColor(int color) { valueTextColor = color; }
    public Drawable getFillDrawable() { return fillDrawable; }
    public void setFillDrawable(Drawable drawable) { fillDrawable = drawable; }
    /**
     * Only a flag is kept and the lengths and phase are dropped, unlike MPAndroidChart, which
     * builds a dash effect from them; the highlight variant below keeps nothing.
     */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) { dashed = true; }
    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {}
    public boolean isDashedLineEnabled() { return dashed; }
}
