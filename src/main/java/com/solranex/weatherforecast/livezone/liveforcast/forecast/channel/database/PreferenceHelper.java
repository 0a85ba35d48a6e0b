package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The app's settings and flags. A key is read in whatever form it was saved: a flag saved as
 * text reads as a boolean and a boolean reads as "true"/"false", so callers that save and read a
 * key in different forms get the value that was saved.
 */
public class PreferenceHelper {
    private static final String PREFERENCES = "com.solranex.weatherforecast.livezone.liveforcast.PREFERENCES";
    private static final String KEY_API_FIND_LOCATION = "KEY_API_FIND_LOCATION";
    private static final String KEY_RADAR_TYPE = "KEY_RADAR_TYPE";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * False when unset, but for the first-run flag KEY_FIRT_SETTINGS and for KEY_CURRENT_LOCATION:
     * the current location shows until a place list without it is chosen.
     */
    public static boolean getBooleanSPR(String key, Context context) {
        Object value = preferences(context).getAll().get(key);
        if (value == null) return "KEY_FIRT_SETTINGS".equals(key) || "KEY_CURRENT_LOCATION".equals(key);
        return Boolean.parseBoolean(String.valueOf(value));
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Null when unset, but for KEY_REMEMBER: the menus save the unit choices until the settings
     * screen says otherwise.
     */
    public static String getStringKey(String key, Context context) {
        Object value = preferences(context).getAll().get(key);
        if (value == null) return "KEY_REMEMBER".equals(key) ? "true" : null;
        return String.valueOf(value);
    }

    public static void saveStringSPR(String key, String value, Context context) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static int getIntSPR(String key, Context context) {
        return preferences(context).getInt(key, 0);
    }

    public static void saveIntSPR(String key, int value, Context context) {
        preferences(context).edit().putInt(key, value).apply();
    }

    /**
     * The object saved under the key, or null when there is none.
     */
    public static Object getObjectSPR(String key, Type type, Context context) {
        String json = preferences(context).getString(key, null);
        return json == null ? null : new Gson().fromJson(json, type);
    }

    public static void saveObjectSPR(Object value, String key, Context context) {
        preferences(context).edit().putString(key, value == null ? null : new Gson().toJson(value)).apply();
    }

    public static String getApiKeyFindLocation(Context context) {
        return preferences(context).getString(KEY_API_FIND_LOCATION, "");
    }

    public static void saveApiKeyFindLocation(Context context, String key) {
        preferences(context).edit().putString(KEY_API_FIND_LOCATION, key).apply();
    }

    public static String getRadarType(Context context) {
        return preferences(context).getString(KEY_RADAR_TYPE, "");
    }

    public static void setRadarType(Context context, String type) {
        preferences(context).edit().putString(KEY_RADAR_TYPE, type).apply();
    }
}
