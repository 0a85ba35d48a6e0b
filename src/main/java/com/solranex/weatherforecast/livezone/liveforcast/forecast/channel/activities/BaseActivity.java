/*
 * Common base for the app's screens. Each screen records itself in a shared static when it is
 * created and when it is resumed, so getCurrentActivity gives the screen most recently brought up.
 * Request results are forwarded to the empty hooks onLocationIpLoaded and onLocationIpFailed for
 * subclasses to override, and Volley errors are only logged. System back goes through
 * onFragmentBack, whose default is the normal back behaviour.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.RequestCallback;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.RequestType;
import com.utility.DebugLog;

/**
 * Base of the app's screens: it keeps the screen in front, hands the IP-location results it is
 * told of on to onLocationIpLoaded and onLocationIpFailed, and hands system back on to
 * onFragmentBack.
 */
public class BaseActivity extends AppCompatActivity implements RequestCallback, Response.ErrorListener {
    /**
     * Set in both onCreate and onResume and never cleared here, so a finished screen is still
     * returned until another screen is created or resumed.
     */
    private static Activity currentActivity;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

    @Override
    public void onRequestSuccess(RequestType requestType, String result, String extra) {
        onLocationIpLoaded(requestType, result, extra);
    }

    @Override
    public void onRequestError(RequestType requestType, int statusCode, String message) {
        onLocationIpFailed(requestType, statusCode, message);
    }

    public void onLocationIpLoaded(RequestType requestType, String response, String extra) {
    }

    public void onLocationIpFailed(RequestType requestType, int errorCode, String message) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DebugLog.loge(error);
    }

    /**
     * Calls super.onBackPressed rather than onBackPressed, which would come straight back here; a
     * subclass that overrides this replaces what back does.
     */
    public void onFragmentBack() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        onFragmentBack();
    }
}
