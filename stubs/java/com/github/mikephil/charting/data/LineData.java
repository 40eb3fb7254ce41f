// Stand-in for MPAndroidChart (not served by a registry the build reaches): the members the app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = new ArrayList<>(dataSets);
    }

    public List<ILineDataSet> getDataSets() { return dataSets; }

    /** The highest y of the visible sets. */
    public float getYMax() {
        float max = 0;
        for (ILineDataSet set : dataSets) if (set.isVisible()) for (Entry e : set.getEntries()) max = Math.max(max, e.getY());
        return max;
    }

    public float getXMax() {
        float max = 0;
        for (ILineDataSet set : dataSets) for (Entry e : set.getEntries()) max = Math.max(max, e.getX());
        return max;
    }
}
