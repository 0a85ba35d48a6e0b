/*
 * Subtype of RadarTypeCallback that adds no methods; RadarTypeAdapter reports row clicks through
 * it.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.radar.views;

import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.radar.RadarTypeCallback;

public interface RadarTypeListener extends RadarTypeCallback {
}
