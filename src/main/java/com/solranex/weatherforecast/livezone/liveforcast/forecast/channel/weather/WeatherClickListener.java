package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather;

import android.view.View;

/**
 * Told of a click on a row of a list, with its position.
 */
public interface WeatherClickListener {
    void onItemClick(View view, int position, boolean onLong);
}
