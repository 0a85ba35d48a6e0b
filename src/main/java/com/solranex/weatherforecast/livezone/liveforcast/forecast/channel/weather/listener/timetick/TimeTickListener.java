package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.listener.timetick;

/**
 * Told every minute, and when the data shown is updated.
 */
public interface TimeTickListener {
    void onTimeTick();

    default void onDataUpdated() {
    }
}
