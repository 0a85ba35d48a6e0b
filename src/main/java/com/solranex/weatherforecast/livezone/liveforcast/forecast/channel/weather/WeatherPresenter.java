package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather;

import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.fragments.BaseWeatherFragment;

/**
 * The presenter of a weather screen: it holds the screen it serves.
 */
public class WeatherPresenter {
    private final BaseWeatherFragment view;

    public WeatherPresenter(BaseWeatherFragment view) {
        this.view = view;
    }
}
