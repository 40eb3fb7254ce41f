// Stand-in for MPAndroidChart (not served by a registry the build reaches): the members the app calls.
// Draws each visible data set as a polyline scaled to the view, and keeps the axis labels made
// by the formatters.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import java.util.ArrayList;
import java.util.List;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> yLabels = new ArrayList<>();
    private final List<String> xLabels = new ArrayList<>();
    private String noDataText = "No chart data available.";
    private IMarker marker;
    private LineData data;
    private boolean touchEnabled = true;

    public LineChart(Context context) { super(context); }

    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setNoDataText(String text) { noDataText = text; invalidate(); }
    public String getNoDataText() { return noDataText; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    /**
     * Pinch zoom and scaling are ignored in this stub, unlike MPAndroidChart, where these switches
     * turn zoom gestures on or off.
     */
    public void setPinchZoom(boolean enabled) {}
    public void setScaleEnabled(boolean enabled) {}
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }
    public Description getDescription() { return description; }
    public IMarker getMarker() { return marker; }
    public void setMarker(IMarker marker) { this.marker = marker; }
    public LineData getData() { return data; }
    public void setData(LineData data) { this.data = data; notifyDataSetChanged(); }
    public List<String> getYLabels() { return yLabels; }
    public List<String> getXLabels() { return xLabels; }

    /** Recomputes the ranges and the axis labels from the data. */
    public void notifyDataSetChanged() {
        // The labels are kept in lists that can be read back, with evenly spaced values;
        // MPAndroidChart keeps no such lists and picks rounded label steps.
        yLabels.clear();
        xLabels.clear();
        if (data != null) {
            float max = data.getYMax(), min = axisLeft.getAxisMinimum();
            int count = Math.max(2, axisLeft.getLabelCount());
            for (int i = 0; i < count; i++) yLabels.add(axisLeft.getFormattedLabel(min + (max - min) * i / (count - 1)));
            int xCount = Math.max(1, xAxis.getLabelCount());
            for (int i = 0; i < xCount; i++) xLabels.add(xAxis.getFormattedLabel(data.getXMax() * (i + 1) / xCount));
        }
        invalidate();
    }

    /**
     * Draws only straight polylines, with no axes, grid, legend, circles, fill, marker or line
     * mode, unlike MPAndroidChart's renderer.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            paint.setColor(0xFF888888);
            canvas.drawText(noDataText, 16, getHeight() / 2f, paint);
            return;
        }
        float maxX = Math.max(1, data.getXMax()), maxY = Math.max(1, data.getYMax());
        for (ILineDataSet set : data.getDataSets()) {
            if (!set.isVisible()) continue;
            paint.setColor(set.getColor());
            Entry previous = null;
            for (Entry e : set.getEntries()) {
                if (previous != null) canvas.drawLine(x(previous, maxX), y(previous, maxY), x(e, maxX), y(e, maxY), paint);
                previous = e;
            }
        }
    }

    private float x(Entry e, float maxX) { return e.getX() / maxX * getWidth(); }

    private float y(Entry e, float maxY) { return getHeight() - e.getY() / maxY * getHeight(); }
}
