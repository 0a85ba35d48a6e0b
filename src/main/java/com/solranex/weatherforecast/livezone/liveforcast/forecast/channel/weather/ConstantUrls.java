package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather;

/**
 * The feedback address, and the unit and time-format refreshers under the names the home drawer
 * fires them by: the same objects as ForecastType's.
 */
public class ConstantUrls {
    public static final String BASE_MAIL_URL = "feedback@weatherforecast.example";
    public static final ForecastType.Refresher TemperatureRefresher = ForecastType.temperatureRefresher;
    public static final ForecastType.Refresher DistanceRefresher = ForecastType.distanceRefresher;
    public static final ForecastType.Refresher TimeFormatRefresher = ForecastType.timeFormatRefresher;
}
