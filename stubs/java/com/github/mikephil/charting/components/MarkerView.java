// Stand-in for MPAndroidChart (not served by a registry the build reaches): the members the app calls.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import com.github.mikephil.charting.charts.LineChart;

/** A marker drawn from a layout, over the chart it belongs to. */
public class MarkerView extends RelativeLayout implements IMarker {
    private LineChart chartView;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public LineChart getChartView() { return chartView; }

    public void setChartView(LineChart chart) { chartView = chart; }
}
