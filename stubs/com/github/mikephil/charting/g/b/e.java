/*
 * Stand-in for the MPAndroidChart line chart (not served by any registry here), under the
 * shortened names the app calls it by: a line data set.
 */
package com.github.mikephil.charting.g.b;

public interface e {
}
