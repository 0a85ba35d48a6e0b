package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.base;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A view built in code: subclasses inflate and bind their content in setupView.
 */
public abstract class BaseLayout extends FrameLayout {

    public BaseLayout(Context context) {
        super(context);
    }

    protected abstract void setupView();
}
