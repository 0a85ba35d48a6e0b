/*
 * Stand-in for the MPAndroidChart line chart (not served by any registry here), under the
 * shortened names the app calls it by: an axis, with its grid and axis lines.
 */
package com.github.mikephil.charting.c;

public class a extends b {

    protected boolean drawGridLines = true;
    protected boolean drawAxisLine = true;

    /** setDrawGridLines */
    public void a(boolean draw) {
        drawGridLines = draw;
    }

    /** setDrawAxisLine */
    public void b(boolean draw) {
        drawAxisLine = draw;
    }
}
