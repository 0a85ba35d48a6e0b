/*
 * Adds nothing to CirclePageIndicator: the lock screen's dots inflate from XML, and the
 * constructor only passes the attributes up.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The lock screen's page dots.
 */
public class CirclePageIndicatorLockScreen extends CirclePageIndicator {

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
