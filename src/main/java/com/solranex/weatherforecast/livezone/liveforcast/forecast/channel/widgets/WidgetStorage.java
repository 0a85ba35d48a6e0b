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

/**
 * Process-wide widget state: in-memory refresh markers plus a JSON preference that maps each
 * widget id to its chosen address.
 */
public class WidgetStorage {

    private static Map<Integer, String> widgetAddressIds = new HashMap<>();
    public static List<String> pendingRefreshIds = new ArrayList<>();
    private static Map<String, Bitmap>bitmapCache = new HashMap<>();

    public static boolean isWidgetRefreshing(int appWidgetId) {
        // A widget counts as refreshing only while its entry is present and non-empty.
        return widgetAddressIds.containsKey(appWidgetId) && !widgetAddressIds.get(appWidgetId).isEmpty();
    }

    /**
     * Clears only the first widget found on this address; other widgets showing the same
     * coordinates keep their spinner.
     */
    public static void clearWidgetAddress(String addressId) {
        for (Object mId : widgetAddressIds.keySet()) {
            if (widgetAddressIds.get(mId).equals(addressId)) {
                widgetAddressIds.put((Integer) mId, "");
                return;
            }
        }
    }

    public static void setWidgetAddressId(int appWidgetId, String addressId) {
        widgetAddressIds.put(appWidgetId, addressId);
    }

    /**
     * Wipes both the persisted mapping and the memory caches; pendingRefreshIds is left as is.
     */
    public static void clearAllWidgetData(Context context) {
        try {
            SharedPreference.setString(context, "com.solranex.weatherforecast.livezone.liveforcast.WIDGET_APP_IDS", "");
            bitmapCache.clear();
            widgetAddressIds.clear();
        } catch (Exception ignored) {
        }
    }

    // Stored as JSON: { "<appWidgetId>": { "address_id": ..., "address_position": ... } }
    public static void saveWidgetAddress(Context context, int appWidgetId, String mIdAddress, int mPosition) {
        // Read-modify-write of the whole JSON; other widgets' entries are kept and this id's entry
        // is replaced. Errors are dropped silently.
        try {
            String sharedPreferenceWidgetApp =SharedPreference.getString(context,"com.solranex.weatherforecast.livezone.liveforcast.WIDGET_APP_IDS", "");
            if (sharedPreferenceWidgetApp.isEmpty()) {
                sharedPreferenceWidgetApp = "{}";
            }
            JSONObject jSONObject = new JSONObject(sharedPreferenceWidgetApp);
            JSONObject itemJSONObject = new JSONObject();
            itemJSONObject.put("address_id", mIdAddress);
            itemJSONObject.put("address_position", mPosition);
            jSONObject.put(String.valueOf(appWidgetId), itemJSONObject);
            SharedPreference.setString(context, "com.solranex.weatherforecast.livezone.liveforcast.WIDGET_APP_IDS", jSONObject.toString());
        } catch (Exception ignored) {
        }
    }

    public static String getWidgetAddressId(Context context, int appWidgetId) {
        String str = "";
        try {
            String sharedPreferenceWidgetApp = SharedPreference.getString(context,"com.solranex.weatherforecast.livezone.liveforcast.WIDGET_APP_IDS", "");
            if (sharedPreferenceWidgetApp.isEmpty()) {
                sharedPreferenceWidgetApp = "{}";
            }
            // Throws when the widget has no entry, so the result stays "".
            JSONObject jSONObject = new JSONObject(sharedPreferenceWidgetApp).getJSONObject(String.valueOf(appWidgetId));
            try {
                str = jSONObject.getString("address_id");
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        } catch (Exception e2) {
            DebugLog.loge(e2);
        }
        return str;
    }

    public static int getWidgetAddressPosition(Context context, int appWidgetId) {
        // -1 means no entry or unreadable JSON; callers treat it as out of range.
        int intValue = -1;
        try {
            String sharedPreferenceWidgetApp =SharedPreference.getString(context,"com.solranex.weatherforecast.livezone.liveforcast.WIDGET_APP_IDS", "");
            if (sharedPreferenceWidgetApp.isEmpty()) {
                sharedPreferenceWidgetApp = "{}";
            }
            JSONObject jSONObject = new JSONObject(sharedPreferenceWidgetApp);
            JSONObject itemJSONObject = jSONObject.getJSONObject(String.valueOf(appWidgetId));
            intValue = itemJSONObject.getInt("address_position");
        } catch (Exception ignored) {
        }
        return intValue;
    }
}
