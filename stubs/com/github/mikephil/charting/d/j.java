/*
 * Stand-in for the MPAndroidChart line chart (not served by any registry here), under the
 * shortened names the app calls it by: the line chart's data: its data sets.
 */
package com.github.mikephil.charting.d;

import java.util.ArrayList;
import java.util.List;

public class j {

    private final List<com.github.mikephil.charting.g.b.e> dataSets;
    public boolean highlightEnabled = true;

    public j(List<? extends com.github.mikephil.charting.g.b.e> dataSets) {
        this.dataSets = new ArrayList<>(dataSets);
    }

    /** getDataSetCount */
    public int d() {
        return dataSets.size();
    }

    /** getDataSetByIndex */
    public com.github.mikephil.charting.g.b.e a(int index) {
        return dataSets.get(index);
    }

    /** notifyDataChanged */
    public void b() {
    }

    /** setHighlightEnabled */
    public void a(boolean enabled) {
        highlightEnabled = enabled;
    }
}
