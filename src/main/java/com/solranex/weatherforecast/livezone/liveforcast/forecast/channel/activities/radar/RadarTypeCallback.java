package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.radar;

import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.radar.RadarType;

/**
 * Told of the radar layer the user picks, from the layer menu or the legend.
 */
public interface RadarTypeCallback {
    void onRadarTypeSelected(RadarType type);
}
