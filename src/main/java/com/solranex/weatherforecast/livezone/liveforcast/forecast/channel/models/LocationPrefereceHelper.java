/*
 * Saves and reads one location position index through PreferenceHelper under the key "POSITION".
 * The value read back when nothing was saved is whatever PreferenceHelper returns.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models;

import android.content.Context;

import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;

public class LocationPrefereceHelper {
    public void setLocationPosition(int pos, Context context) {
        PreferenceHelper.saveIntSPR("POSITION", pos, context);
    }

    public int getLocationPosition(Context context) {
        return PreferenceHelper.getIntSPR("POSITION", context);
    }
}
