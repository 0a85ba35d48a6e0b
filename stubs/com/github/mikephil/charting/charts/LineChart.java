/*
 * Stand-in for the MPAndroidChart line chart (not served by any registry here): a view that draws
 * each data set as a line over the y range set on the left axis, with its fill and its value
 * labels through the set's formatter.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {

    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * Drag, scale, zoom, touch, grid and deceleration settings do nothing in this stub, unlike the
     * library.
     */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws only the lines, fills and value labels; the description, legend, axes and grid set
        // through the getters are never drawn here, unlike the library.
        super.onDraw(canvas);
        if (data == null) return;
        for (int n = 0; n < data.getDataSetCount(); n++) {
            drawSet(canvas, (LineDataSet) data.getDataSetByIndex(n), n);
        }
    }

    private void drawSet(Canvas canvas, LineDataSet set, int index) {
        int count = set.values.size();
        if (count == 0) return;
        float min = axisLeft.minimum, max = axisLeft.maximum;
        if (Float.isNaN(min) || Float.isNaN(max)) {
            min = Float.MAX_VALUE;
            max = -Float.MAX_VALUE;
            for (Entry e : set.values) {
                min = Math.min(min, e.y);
                max = Math.max(max, e.y);
            }
        }
        float range = max > min ? max - min : 1f;
        float stepX = getWidth() / (float) Math.max(1, count);
        float[] xs = new float[count], ys = new float[count];
        Path line = new Path();
        for (int p = 0; p < count; p++) {
            // Places points in equal slots across the width, e.g. x=0 of 4 points at width 400
            // lands at 50; the library maps x through the axis range instead.
            xs[p] = stepX * (set.values.get(p).x + 0.5f);
            ys[p] = getHeight() * (1f - (set.values.get(p).y - min) / range);
            if (p == 0) line.moveTo(xs[p], ys[p]);
            else line.lineTo(xs[p], ys[p]);
        }
        if (set.drawFilled) {
            Path fill = new Path(line);
            fill.lineTo(xs[count - 1], getHeight());
            fill.lineTo(xs[0], getHeight());
            fill.close();
            canvas.save();
            canvas.clipPath(fill);
            if (set.fillDrawable != null) {
                set.fillDrawable.setBounds(0, 0, getWidth(), getHeight());
                set.fillDrawable.draw(canvas);
            } else {
                canvas.drawColor(set.fillColor);
            }
            canvas.restore();
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.color);
        paint.setStrokeWidth(set.lineWidth * getResources().getDisplayMetrics().density);
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.valueTextColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(set.valueTextSize * getResources().getDisplayMetrics().scaledDensity);
        for (int p = 0; p < count; p++) {
            float value = set.values.get(p).y;
            String label = set.valueFormatter != null
                    ? set.valueFormatter.getFormattedValue(value, set.values.get(p), index, null)
                    : String.valueOf(value);
            canvas.drawText(label, xs[p], ys[p] - paint.getTextSize() / 2, paint);
        }
    }
}
