/*
 * Reads sizes in raw pixels, not density-independent units, from the context's display metrics;
 * the status bar height comes from StatusBarHelper and is 0 where the system has none.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util;

import android.content.Context;

/**
 * The screen's size in pixels.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return StatusBarHelper.getStatusBarHeight(context);
    }
}
