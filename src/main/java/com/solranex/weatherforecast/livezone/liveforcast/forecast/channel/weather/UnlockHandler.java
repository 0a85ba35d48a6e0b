package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather;

/**
 * The lock screen, as its pages tell it to close or to leave a gesture to a child view.
 */
public interface UnlockHandler {
    void closeLockScreen();

    void disallowSwipeIntercept();
}
