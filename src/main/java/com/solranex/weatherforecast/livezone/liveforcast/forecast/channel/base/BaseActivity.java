package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.base;

import android.content.Context;

/**
 * Base of the screens that presenters drive: their context, and the hooks run when loading
 * starts and ends.
 */
public class BaseActivity extends com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.BaseActivity {

    public Context getContext() {
        return this;
    }

    public void onShowLoading() {
    }

    public void onHideLoading() {
    }
}
