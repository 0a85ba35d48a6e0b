/*
 * Stand-in for the app maker's utility library (com.utility), which no registry serves:
 * string preferences with a default, written from the callers.
 */
package com.utility;

import android.content.Context;

public class SharedPreference {

    private static final String FILE = "com.utility.SharedPreference";

    public static String getString(Context context, String key, String def) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void setString(Context context, String key, String value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
