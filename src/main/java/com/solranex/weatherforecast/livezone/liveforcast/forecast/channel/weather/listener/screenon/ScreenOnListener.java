package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.listener.screenon;

/**
 * Told when the screen turns on.
 */
public interface ScreenOnListener {
    void onScreenOn();
}
