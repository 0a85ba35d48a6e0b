/*
 * Stand-in for the MPAndroidChart line chart (not served by any registry here), under the
 * shortened names the app calls it by: a line data set: its entries and its style.
 */
package com.github.mikephil.charting.d;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class k implements com.github.mikephil.charting.g.b.e {

    public List<i> values;
    public boolean drawCircles = true;
    public boolean drawFilled;
    public int color = Color.BLUE;
    public float lineWidth = 1f;
    public float valueTextSize = 10f;
    public int valueTextColor = Color.BLACK;
    public com.github.mikephil.charting.e.f valueFormatter;
    public Drawable fillDrawable;
    public int fillColor = Color.BLUE;

    public k(List<i> values, String label) {
        this.values = new ArrayList<>(values);
    }

    /** setValues */
    public void a(List<i> values) {
        this.values = new ArrayList<>(values);
    }

    /** setDrawCircles */
    public void b(boolean draw) {
        drawCircles = draw;
    }

    /** setDrawFilled */
    public void c(boolean filled) {
        drawFilled = filled;
    }

    /** setColor */
    public void b(int color) {
        this.color = color;
    }

    /** setLineWidth */
    public void c(float width) {
        lineWidth = width;
    }

    /** setValueTextSize */
    public void a(float size) {
        valueTextSize = size;
    }

    /** setValueTextColor */
    public void c(int color) {
        valueTextColor = color;
    }

    /** setValueFormatter */
    public void a(com.github.mikephil.charting.e.f formatter) {
        valueFormatter = formatter;
    }

    /** setFillDrawable */
    public void a(Drawable drawable) {
        fillDrawable = drawable;
    }

    /** setFillColor */
    public void g(int color) {
        fillColor = color;
    }
}
