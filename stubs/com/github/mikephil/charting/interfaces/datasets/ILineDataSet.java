/*
 * Stand-in for the MPAndroidChart line chart (not served by any registry here): a line data set.
 */
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
