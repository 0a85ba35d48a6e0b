package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather;

/**
 * One hour of a forecast: the same values as the current conditions.
 */
public class DataHour extends Currently {
}
