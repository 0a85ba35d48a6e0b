package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.custom;

import android.content.Context;
import android.os.Build;

import com.github.mikephil.charting.d.i;
import com.github.mikephil.charting.e.f;

/**
 * Chart value label: rounds to the nearest whole degree, so 21.6 becomes "22".
 */
public class DegreeValueFormatter implements f {
    private Context context;

    public DegreeValueFormatter(Context context) {
        this.context = context;
    }

    @Override
    public String a(float value, i entry, int dataSetIndex, com.github.mikephil.charting.j.i viewPortHandler) {
        StringBuilder builder = new StringBuilder();
        builder.append(Math.round(value));
        // The degree mark is appended only on API 21 and above; older devices get the bare number.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            builder.append("ᵒ");
        }
        return builder.toString().trim();
    }
}
