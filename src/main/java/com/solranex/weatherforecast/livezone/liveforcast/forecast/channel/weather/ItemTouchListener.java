package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather;

import android.view.View;

/**
 * Told when a row of a horizontal list is touched, so the parent can leave the gesture to it.
 */
public interface ItemTouchListener {
    void onItemTouch(View view, int position);
}
