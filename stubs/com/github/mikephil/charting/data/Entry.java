/*
 * Stand-in for the MPAndroidChart line chart (not served by any registry here): one entry (x, y)
 * of a data set.
 */
package com.github.mikephil.charting.data;

public class Entry {

    public final float x;
    public final float y;

    public Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
    }
}
