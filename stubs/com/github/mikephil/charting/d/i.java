/*
 * Stand-in for the MPAndroidChart line chart (not served by any registry here), under the
 * shortened names the app calls it by: one entry (x, y) of a data set.
 */
package com.github.mikephil.charting.d;

public class i {

    public final float x;
    public final float y;

    public i(float x, float y, Object data) {
        this.x = x;
        this.y = y;
    }
}
