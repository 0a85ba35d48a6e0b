package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.radar.views;

import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.radar.RadarType;

/**
 * Receives the radar type the user tapped in the menu.
 */
public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType type);
}
