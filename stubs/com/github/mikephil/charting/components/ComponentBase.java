/*
 * Stand-in for the MPAndroidChart line chart (not served by any registry here): a chart component
 * that can be switched off.
 */
package com.github.mikephil.charting.components;

public class ComponentBase {

    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
