package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util;

public class AppConstants {

    /**
     * The pages a settings drawer leads to.
     */
    public enum Destination {
        HOME, MANAGER_LOCATION, WEATHER_FORECAST
    }
}
