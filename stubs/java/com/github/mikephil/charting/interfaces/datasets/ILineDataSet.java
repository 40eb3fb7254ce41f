// Stand-in for MPAndroidChart (not served by a registry the build reaches): the members the app calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import java.util.List;

public interface ILineDataSet {
    List<Entry> getEntries();

    boolean isVisible();

    int getColor();
}
