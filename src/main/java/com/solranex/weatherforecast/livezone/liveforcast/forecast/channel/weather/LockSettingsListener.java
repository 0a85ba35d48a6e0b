package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather;

/**
 * Told when the lock screen is turned on or off, and from where.
 */
public interface LockSettingsListener {
    void onLockStateChanged(boolean isLockShow, String from);
}
