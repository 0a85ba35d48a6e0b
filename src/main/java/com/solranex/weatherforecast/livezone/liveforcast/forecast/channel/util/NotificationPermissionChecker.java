/*
 * Wraps a context so callers can ask later whether the app's notifications are switched on; each
 * call checks afresh, and nothing is cached.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Tells whether the user lets the app post notifications.
 */
public class NotificationPermissionChecker {
    private final Context context;

    public NotificationPermissionChecker(Context context) {
        this.context = context;
    }

    public boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
