/*
 * Stand-in for Google Play services' fused location provider (the served one needs the Play
 * services app on the device): requests hand on to android.location.LocationManager, asking the
 * GPS and network providers that are on, and stop after the requested number of fixes.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {

        @SuppressLint("MissingPermission")
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            android.location.LocationListener relay = new android.location.LocationListener() {
                int count;

                @Override
                public void onLocationChanged(Location location) {
                    if (++count >= request.numUpdates) {
                        manager.removeUpdates(this);
                    }
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.isProviderEnabled(provider)) {
                    // Unlike Play services, this stub ignores the request's priority and always
                    // delivers fixes on the main looper rather than on the calling thread's
                    // looper.
                    manager.requestLocationUpdates(provider, request.interval, 0, relay, Looper.getMainLooper());
                }
            }
        }
    }
}
