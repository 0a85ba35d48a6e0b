package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather;

import android.view.View;

/**
 * Told of a click on a view of a page or a row.
 */
public interface ClickHandler {
    void handleClick(View view, boolean isFirstPage);
}
