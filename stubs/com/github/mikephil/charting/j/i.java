/*
 * Stand-in for the MPAndroidChart line chart (not served by any registry here), under the
 * shortened names the app calls it by: the chart's view port.
 */
package com.github.mikephil.charting.j;

public class i {
}
