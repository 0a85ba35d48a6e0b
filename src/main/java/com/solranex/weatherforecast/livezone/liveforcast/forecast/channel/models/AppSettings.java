/*
 * Holds the temperature and wind-speed unit codes as strings, defaulting to "C" and "Kmh".
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models;

public class AppSettings {
    public String temperature = "C";
    public String windSpeed = "Kmh";

    public AppSettings() {
    }

    public AppSettings(String temperature, String windSpeed) {
        this.temperature = temperature;
        this.windSpeed = windSpeed;
    }
}
