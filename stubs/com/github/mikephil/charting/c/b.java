/*
 * Stand-in for the MPAndroidChart line chart (not served by any registry here), under the
 * shortened names the app calls it by: a chart component that can be switched off.
 */
package com.github.mikephil.charting.c;

public class b {

    protected boolean enabled = true;

    /** setEnabled */
    public void c(boolean enabled) {
        this.enabled = enabled;
    }
}
