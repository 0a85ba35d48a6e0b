/*
 * Stand-in for the MPAndroidChart line chart (not served by any registry here), under the
 * shortened names the app calls it by: a y axis, which sets the value range the chart
 * scales its line to. It has no (int) methods, so the app's int arguments reach the range setters.
 */
package com.github.mikephil.charting.c;

public class i extends a {

    public float minimum = Float.NaN;
    public float maximum = Float.NaN;

    /** setAxisMinimum */
    public void a(float min) {
        minimum = min;
    }

    /** setAxisMaximum */
    public void b(float max) {
        maximum = max;
    }
}
