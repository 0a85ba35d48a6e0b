/*
 * Stand-in for the MPAndroidChart line chart (not served by any registry here), under the
 * shortened names the app calls it by: the formatter of a value label.
 */
package com.github.mikephil.charting.e;

public interface f {
    /** getFormattedValue */
    String a(float value, com.github.mikephil.charting.d.i entry, int dataSetIndex,
             com.github.mikephil.charting.j.i viewPortHandler);
}
