/*
 * Callback for one HTTP result: a success flag plus the response object.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network;

public interface ResponseCallback {
    public void onResponse(boolean success, Object response);
}
