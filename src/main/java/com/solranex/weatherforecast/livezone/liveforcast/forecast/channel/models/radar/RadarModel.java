/*
 * Holds a minimum and maximum temperature as ints, set through the constructor and public for
 * later change.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.radar;

public class RadarModel {
    public int minTemperature;
    public int maxTemperature;

    public RadarModel(int minTemperature, int maxTemperature) {
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
    }
}
