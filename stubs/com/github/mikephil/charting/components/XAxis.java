/*
 * Stand-in for the MPAndroidChart line chart (not served by any registry here): the x axis.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    protected int textColor;

    public void setTextColor(int color) {
        textColor = color;
    }
}
