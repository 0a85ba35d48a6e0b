/*
 * Stand-in for the MPAndroidChart line chart (not served by any registry here): a y axis, which
 * sets the value range the chart scales its line to.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public float minimum = Float.NaN;
    public float maximum = Float.NaN;

    public void setAxisMinimum(float min) {
        minimum = min;
    }

    public void setAxisMaximum(float max) {
        maximum = max;
    }
}
