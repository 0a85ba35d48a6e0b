/*
 * Stand-in for the MPAndroidChart line chart (not served by any registry here): the chart's view
 * port.
 */
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
