/*
 * Extends RadarTypeCallback and declares no members, so implementers take on exactly that
 * callback's methods.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.radar;

public interface RadarTypeListener extends RadarTypeCallback {
}
