/*
 * Serializable set of display and notification choices. Every flag defaults to false except
 * isDistanceKm, so a new instance means 24-hour time, Celsius and kilometres.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models;

import java.io.Serializable;

public class Settings implements Serializable {
    public boolean isTimeFormat12 = false;  // 0-24HOURS
    public boolean isTemperatureF = false;  // 0-C
    public boolean isDistanceKm = true;
    public boolean isLockScreen = false;     // 0-Disable
    public boolean isDailyNotification = false; // 0-Disable
    public boolean isOngoingNotification = false; // 0-Disable
}
