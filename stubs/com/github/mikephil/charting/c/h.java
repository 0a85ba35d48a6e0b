/*
 * Stand-in for the MPAndroidChart line chart (not served by any registry here), under the
 * shortened names the app calls it by: the x axis.
 */
package com.github.mikephil.charting.c;

public class h extends a {

    protected int textColor;

    /** setTextColor */
    public void b(int color) {
        textColor = color;
    }
}
