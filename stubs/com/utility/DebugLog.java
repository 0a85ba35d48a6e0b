/*
 * Stand-in for the app maker's utility library (com.utility), which no registry serves:
 * the logging calls the app makes, written from its callers.
 */
package com.utility;

import android.util.Log;

public class DebugLog {

    private static final String TAG = "WeatherApp";

    public static void logd(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void loge(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void loge(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
