package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.listener.screenoff;

/**
 * Told when the screen turns off, and when the screen showing is dismissed.
 */
public interface ScreenOffListener {
    void onScreenOff();

    default void onDismiss() {
    }
}
