/*
 * Checks and requests runtime permissions through the support library, from one shared instance
 * that holds no state; only the phone-state permission has a request path here.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions: the phone state (request code 1010, so the lock screen stays away during a
 * call) and location.
 */
public class PermissionHelper {
    public static final int REQUEST_PHONE_STATE = 1010;
    private static final PermissionHelper INSTANCE = new PermissionHelper();

    public static PermissionHelper getInstance() {
        return INSTANCE;
    }

    private boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasPhoneStatePermission(Context context) {
        return granted(context, Manifest.permission.READ_PHONE_STATE);
    }

    public void requestPhoneStatePermission(Context context) {
        // Only an activity can show the request dialog, so any other context makes this call do
        // nothing; the answer reaches that activity's permission-result callback with code 1010.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
        }
    }

    public boolean hasLocationPermission(Context context) {
        // Fine and coarse must both be granted; either one alone gives false.
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && granted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
