/*
 * Chart value formatter that shows a value rounded to the nearest whole number, followed by a
 * raised degree-like mark on Lollipop and newer and the bare number on older versions.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.custom;

import android.content.Context;
import android.os.Build;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class DegreeValueFormatter implements IValueFormatter {
    private Context context;

    public DegreeValueFormatter(Context context) {
        this.context = context;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        StringBuilder builder = new StringBuilder();
        // Math.round on a float gives an int, so 23.6 prints as 24 and 23.4 as 23, with no decimal
        // part.
        builder.append(Math.round(value));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            builder.append("ᵒ");
        }
        return builder.toString().trim();
    }
}
