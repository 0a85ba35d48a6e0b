package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather;

import java.io.Serializable;

/**
 * What a forecast gives for a moment or a day. Speeds in mph, precipitation in inches per hour,
 * pressure in hPa, temperatures in °F, times in epoch seconds.
 */
public class DataPoint implements Serializable {
    private long time;
    private String summary;
    private String icon;
    private double dewPoint;
    private double humidity;
    private double cloudCover;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double precipIntensity;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }
}
