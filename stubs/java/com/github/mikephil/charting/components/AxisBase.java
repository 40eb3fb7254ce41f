// Stand-in for MPAndroidChart (not served by a registry the build reaches): the members the app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class AxisBase {
    private boolean drawGridLines = true;
    private boolean drawLabels = true;
    private boolean drawAxisLine = true;
    private boolean centerAxisLabels;
    private int gridColor;
    private int textColor;
    private float axisMinimum;
    private int labelCount = 6;
    private IAxisValueFormatter valueFormatter;

    public void setDrawGridLines(boolean draw) { drawGridLines = draw; }
    public void setDrawLabels(boolean draw) { drawLabels = draw; }
    public boolean isDrawLabelsEnabled() { return drawLabels; }
    public void setDrawAxisLine(boolean draw) { drawAxisLine = draw; }
    public void setCenterAxisLabels(boolean center) { centerAxisLabels = center; }
    public int getGridColor() { return gridColor; }
    public void setGridColor(int color) { gridColor = color; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int color) { textColor = color; }
    public float getAxisMinimum() { return axisMinimum; }
    public void setAxisMinimum(float min) { axisMinimum = min; }
    public int getLabelCount() { return labelCount; }
    /**
     * The force flag is ignored and the count is not clamped, unlike MPAndroidChart, which keeps
     * the flag and limits the count to 2 through 25.
     */
    public void setLabelCount(int count, boolean force) { labelCount = count; }
    public IAxisValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueFormatter(IAxisValueFormatter formatter) { valueFormatter = formatter; }

    /** The label of [value]: the formatter's text, or the value itself. */
    public String getFormattedLabel(float value) {
        return valueFormatter == null ? String.valueOf(value) : valueFormatter.getFormattedValue(value, this);
    }
}
