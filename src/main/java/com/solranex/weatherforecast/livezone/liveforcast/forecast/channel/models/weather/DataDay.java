/*
 * One forecast day: DataPoint's values plus the day's high and low temperatures, its highest
 * apparent temperature, and its sunrise and sunset times.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather;

/**
 * One day of a forecast.
 */
public class DataDay extends DataPoint {
    private double temperatureMax;
    private double temperatureMin;
    private double apparentTemperatureMax;
    private long sunriseTime;
    private long sunsetTime;

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }
}
