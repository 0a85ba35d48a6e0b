/*
 * Current conditions: DataPoint's values plus the temperature and the apparent, felt temperature.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather;

/**
 * Current conditions.
 */
public class Currently extends DataPoint {
    private double temperature;
    private double apparentTemperature;

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }
}
