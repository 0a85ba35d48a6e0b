package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.radar;

import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.radar.RadarType;

/**
 * Notified when the user picks a radar type from the menu.
 */
public interface RadarTypeListener {
    void onRadarTypeChanged(RadarType radarType);
}
