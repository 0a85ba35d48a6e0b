package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather;

import android.view.View;

/**
 * A click listener whose clicks arrive as onClicked.
 */
public abstract class ClickListener implements View.OnClickListener {

    public abstract void onClicked(View v);

    @Override
    public void onClick(View v) {
        onClicked(v);
    }
}
