/*
 * Stand-in for the MPAndroidChart line chart (not served by any registry here): a line data set:
 * its entries and its style.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {

    public List<Entry> values;
    /**
     * Stored but never drawn in this stub, whereas the library draws a circle at each entry when
     * this is set.
     */
    public boolean drawCircles = true;
    public boolean drawFilled;
    public int color = Color.BLUE;
    public float lineWidth = 1f;
    public float valueTextSize = 10f;
    public int valueTextColor = Color.BLACK;
    public IValueFormatter valueFormatter;
    public Drawable fillDrawable;
    public int fillColor = Color.BLUE;

    /**
     * The label is dropped here; the library keeps it for the legend.
     */
    public LineDataSet(List<Entry> values, String label) {
        this.values = new ArrayList<>(values);
    }

    public void setValues(List<Entry> values) {
        this.values = new ArrayList<>(values);
    }

    public void setDrawCircles(boolean draw) {
        drawCircles = draw;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }
}
