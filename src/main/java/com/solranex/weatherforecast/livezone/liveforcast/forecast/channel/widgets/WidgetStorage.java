/*
 * Holds widget state in static members of two kinds. A JSON string in SharedPreference maps each
 * widget id to an address id and a list position, and lasts beyond the process. In-memory maps
 * record which widgets are refreshing and which coordinate keys have a refresh pending, and they
 * live only as long as the process. The persisted readers return a default ("" or -1) instead of
 * throwing when data is missing or unreadable.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.widgets;

import android.content.Context;
import android.graphics.Bitmap;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class WidgetStorage {

    /**
     * Widget id to coordinate key. A non-empty value marks the widget as refreshing;
     * clearWidgetAddress resets it to "".
     */
    private static Map<Integer, String> widgetAddressIds = new HashMap<>();
    /**
     * Coordinate keys with a refresh pending. updateWidget reads this list and the refresh action
     * removes entries from it.
     */
    public static List<String> pendingRefreshIds = new ArrayList<>();
    /**
     * Within this class it is only cleared, in clearAllWidgetData.
     */
    private static Map<String, Bitmap>bitmapCache = new HashMap<>();

    public static boolean isWidgetRefreshing(int appWidgetId) {
        return widgetAddressIds.containsKey(appWidgetId) && !widgetAddressIds.get(appWidgetId).isEmpty();
    }

    public static void clearWidgetAddress(String addressId) {
        // Resets only the first widget found with this id, in HashMap iteration order, and then
        // returns. Other widgets showing the same address keep their marker.
        for (Integer widgetId : widgetAddressIds.keySet()) {
            if (widgetAddressIds.get(widgetId).equals(addressId)) {
                widgetAddressIds.put(widgetId, "");
                return;
            }
        }
    }

    public static void setWidgetAddressId(int appWidgetId, String addressId) {
        widgetAddressIds.put(appWidgetId, addressId);
    }

    public static void clearAllWidgetData(Context context) {
        try {
            // Writing "" instead of removing the key works because every reader treats an empty
            // string as "{}".
            SharedPreference.setString(context, "com.solranex.weatherforecast.livezone.liveforcast.WIDGET_APP_IDS", "");
            bitmapCache.clear();
            widgetAddressIds.clear();
        } catch (Exception ignored) {
        }
    }

    // Stored as JSON: { "<appWidgetId>": { "address_id": ..., "address_position": ... } }
    public static void saveWidgetAddress(Context context, int appWidgetId, String addressId, int position) {
        // Reads, modifies and writes back the whole JSON, replacing any earlier entry for this
        // widget id. If the stored string is not valid JSON, the exception is swallowed and
        // nothing is saved.
        try {
            String sharedPreferenceWidgetApp =SharedPreference.getString(context,"com.solranex.weatherforecast.livezone.liveforcast.WIDGET_APP_IDS", "");
            if (sharedPreferenceWidgetApp.isEmpty()) {
                sharedPreferenceWidgetApp = "{}";
            }
            JSONObject widgets = new JSONObject(sharedPreferenceWidgetApp);
            JSONObject entry = new JSONObject();
            entry.put("address_id", addressId);
            entry.put("address_position", position);
            widgets.put(String.valueOf(appWidgetId), entry);
            SharedPreference.setString(context, "com.solranex.weatherforecast.livezone.liveforcast.WIDGET_APP_IDS", widgets.toString());
        } catch (Exception ignored) {
        }
    }

    public static String getWidgetAddressId(Context context, int appWidgetId) {
        String addressId = "";
        try {
            String sharedPreferenceWidgetApp = SharedPreference.getString(context,"com.solranex.weatherforecast.livezone.liveforcast.WIDGET_APP_IDS", "");
            if (sharedPreferenceWidgetApp.isEmpty()) {
                sharedPreferenceWidgetApp = "{}";
            }
            // getJSONObject throws when the widget has no entry, so the method logs the error and
            // returns "".
            JSONObject entry = new JSONObject(sharedPreferenceWidgetApp).getJSONObject(String.valueOf(appWidgetId));
            try {
                addressId = entry.getString("address_id");
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return addressId;
    }

    public static int getWidgetAddressPosition(Context context, int appWidgetId) {
        // Stays -1 when there is no entry or it cannot be read; resolveAddress clamps -1 to index
        // 0.
        int position = -1;
        try {
            String sharedPreferenceWidgetApp =SharedPreference.getString(context,"com.solranex.weatherforecast.livezone.liveforcast.WIDGET_APP_IDS", "");
            if (sharedPreferenceWidgetApp.isEmpty()) {
                sharedPreferenceWidgetApp = "{}";
            }
            JSONObject widgets = new JSONObject(sharedPreferenceWidgetApp);
            JSONObject entry = widgets.getJSONObject(String.valueOf(appWidgetId));
            position = entry.getInt("address_position");
        } catch (Exception ignored) {
        }
        return position;
    }
}
