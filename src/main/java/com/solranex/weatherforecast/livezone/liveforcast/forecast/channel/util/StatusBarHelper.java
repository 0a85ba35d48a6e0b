package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util;

import android.content.Context;

public class StatusBarHelper {

    /**
     * The status bar's height in pixels, or 0 where the system gives none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
