/*
 * Stand-in for the MPAndroidChart line chart (not served by any registry here), under the names
 * the app calls it by: a view that draws each data set as a line over the y range set on the
 * left axis, with its fill and its value labels through the set's formatter.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.c.b;
import com.github.mikephil.charting.c.h;
import com.github.mikephil.charting.c.i;
import com.github.mikephil.charting.d.j;
import com.github.mikephil.charting.d.k;

public class LineChart extends View {

    private final b description = new b();
    private final b legend = new b();
    private final h xAxis = new h();
    private final i axisLeft = new i();
    private final i axisRight = new i();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private j data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public b getDescription() {
        return description;
    }

    public b getLegend() {
        return legend;
    }

    public h getXAxis() {
        return xAxis;
    }

    public i getAxisLeft() {
        return axisLeft;
    }

    public i getAxisRight() {
        return axisRight;
    }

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

    public j getData() {
        return data;
    }

    public void setData(j data) {
        this.data = data;
        invalidate();
    }

    /** notifyDataSetChanged */
    public void h() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        for (int n = 0; n < data.d(); n++) {
            drawSet(canvas, (k) data.a(n), n);
        }
    }

    private void drawSet(Canvas canvas, k set, int index) {
        int count = set.values.size();
        if (count == 0) return;
        float min = axisLeft.minimum, max = axisLeft.maximum;
        if (Float.isNaN(min) || Float.isNaN(max)) {
            min = Float.MAX_VALUE;
            max = -Float.MAX_VALUE;
            for (com.github.mikephil.charting.d.i e : set.values) {
                min = Math.min(min, e.y);
                max = Math.max(max, e.y);
            }
        }
        float range = max > min ? max - min : 1f;
        float stepX = getWidth() / (float) Math.max(1, count);
        float[] xs = new float[count], ys = new float[count];
        Path line = new Path();
        for (int p = 0; p < count; p++) {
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
                    ? set.valueFormatter.a(value, set.values.get(p), index, null) : String.valueOf(value);
            canvas.drawText(label, xs[p], ys[p] - paint.getTextSize() / 2, paint);
        }
    }
}
