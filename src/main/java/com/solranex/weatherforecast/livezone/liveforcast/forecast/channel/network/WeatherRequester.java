/*
 * Fetches forecast data and time-machine hourly data through HttpRequester and reports to a
 * RequestCallback under weatherType or hourlyType. requestWeather and requestWeatherCached skip
 * the forecast fetch when updatedTime is newer than 15 and 30 minutes respectively, reporting an
 * error instead. Loading flags refuse overlapping calls. Each fetch arms a 10-second Handler
 * timeout that cancels its tagged request and reports an error if its flag is still set. Every
 * error callback uses code -101.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network;

import android.os.Handler;
import android.util.Log;

import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;
import com.utility.DebugLog;

public class WeatherRequester {

    private RequestCallback listener;
    private Handler timeoutHandler;
    private Handler hourlyTimeoutHandler;
    /**
     * Can be replaced through the two-argument constructor. Its toString forms part of the request
     * tag, so requesters with different types cancel only their own requests.
     */
    private RequestType weatherType = RequestType.WEATHER_REQUEST;
    private RequestType hourlyType = RequestType.WEATHER_REQUEST_HOURLY;
    private boolean isWeatherLoading = false;
    private boolean isHourlyLoading = false;
    /**
     * Passed back as the third argument of every forecast success and error callback.
     */
    private String addressTag = "";

    public WeatherRequester(RequestCallback listener) {
        this.listener = listener;
    }

    public WeatherRequester(RequestType type, RequestCallback listener) {
        this.listener = listener;
        this.weatherType = type;
    }


    public void setAddressTag(String addressTag) {
        this.addressTag = addressTag;
    }

    /**
     * Clearing the flag from outside stops a pending weatherTimeoutTask from cancelling and
     * reporting.
     */
    public void setWeatherLoading(boolean weatherLoading) {
        isWeatherLoading = weatherLoading;
    }

    /**
     * Runs 10 seconds after a forecast fetch. If no response has cleared isWeatherLoading, it
     * cancels requests tagged GET_WEATHER_DATA plus the type name and reports an error with
     * addressTag.
     */
    Runnable weatherTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (isWeatherLoading == true) {
                DebugLog.loge("Cancel get weather data");

                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_WEATHER_DATA" + weatherType.toString());
                if (listener != null) {
                    listener.onRequestError(weatherType, -101, addressTag);
                }
            }
        }
    };

    /**
     * Runs 10 seconds after an hourly fetch. If isHourlyLoading is still set, it cancels the
     * hourly-tagged requests and reports an error with an empty tag.
     */
    Runnable hourlyTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (isHourlyLoading == true) {
                DebugLog.loge("Cancel get weather data hourly");

                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_WEATHER_DATA" + hourlyType.toString());
                if (listener != null) {
                    listener.onRequestError(hourlyType, -101, "");
                }
            }
        }
    };

    /**
     * Example: data updated 10 minutes ago gives a 600000 ms gap, under 900000, so the listener
     * gets an error and nothing is sent. An updatedTime of 0 or less always fetches.
     */
    public void requestWeather(double latitude, double longitude, long updatedTime) {
        DebugLog.loge("getWeatherData");
        // Skip the request when the data was updated less than 15 minutes ago
        if (updatedTime > 0
                && (System.currentTimeMillis() - updatedTime < 900000)) {

            Log.d(getClass().getSimpleName(), "\nRETURN WHEN request lower 15 minutes:: \n"
                    + "Current Time: " + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss") + "\n"
                    + "Updated Time: " + WeatherUtils.formatTime(updatedTime, "HH:mm:ss"));
            if (listener != null) {
                listener.onRequestError(weatherType, -101, addressTag);
            }
            return;
        }
        fetchWeather(latitude, longitude);
    }

    /**
     * Example: data 20 minutes old gives a 1200000 ms gap, below 1800000, so an error is reported.
     * A gap of 30 minutes or more, or an updatedTime of 0 or less, fetches.
     */
    public void requestWeatherCached(double latitude, double longitude, long updatedTime) {
        // Only request again when the data is at least 30 minutes old
        if (updatedTime <= 0 || (System.currentTimeMillis() - updatedTime >= 1800000)) {
            fetchWeather(latitude, longitude);
        } else {
            Log.e(getClass().getSimpleName(), "\nRETURN WHEN request lower 30 minutes:: \n"
                    + "Current Time: " + WeatherUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss") + "\n"
                    + "Updated Time: " + WeatherUtils.formatTime(updatedTime, "HH:mm:ss"));
            if (listener != null) {
                listener.onRequestError(weatherType, -101, addressTag);
            }
        }
    }

    private void fetchWeather(double latitude, double longitude) {
        // A forecast fetch is refused while an hourly fetch is pending; isWeatherLoading is not
        // checked here.
        if (isHourlyLoading == true) {
            if (listener != null) {
                listener.onRequestError(weatherType, -101, addressTag);
            }
            return;
        }

        isWeatherLoading = true;
        HttpRequester httpRequester = new HttpRequester();
        httpRequester.sendGetRequest(ApiUrls.forecastUrl(latitude, longitude),
                "GET_WEATHER_DATA" + weatherType.toString(), true, new ResponseCallback() {
                    @Override
                    public void onResponse(boolean success, Object response) {
                        isWeatherLoading = false;
                        if (success == true) {
                            String rs = String.valueOf(response);
                            // The body must contain both timezone and hourly to count as forecast
                            // data. An empty body, or a null response turned into the text null,
                            // falls through to the error callback.
                            if (rs != null && !rs.isEmpty() && rs.contains("timezone") && rs.contains("hourly")) {
                                if (listener != null) {
                                    listener.onRequestSuccess(weatherType, rs, addressTag);
                                }
                                return;
                            }
                        }

                        if (listener != null) {
                            listener.onRequestError(weatherType, -101, addressTag);
                        }
                    }
                });

        // The Handler is created on the first fetch, so that call must run on a thread with a
        // Looper. Removing the old task first restarts the 10-second window instead of stacking
        // timeouts.
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }

        timeoutHandler.removeCallbacks(weatherTimeoutTask);
        timeoutHandler.postDelayed(weatherTimeoutTask, 10000);
    }


    /**
     * Refuses with an error while another hourly fetch is pending. On success the timestamp, as
     * text, is passed back as the third callback argument.
     */
    public void requestHourlyWeather(double latitude, double longitude, final long timestamp) {
        if (isHourlyLoading == true) {
            if (listener != null) {
                listener.onRequestError(hourlyType, -101, "");
            }
            return;
        }
        isHourlyLoading = true;
        HttpRequester httpRequester = new HttpRequester();
        httpRequester.sendGetRequest(ApiUrls.timeMachineUrl(latitude, longitude, timestamp),
                "GET_WEATHER_DATA" + hourlyType.toString(), true, new ResponseCallback() {
                    @Override
                    public void onResponse(boolean success, Object response) {
                        isHourlyLoading = false;
                        if (success == true) {
                            String rs = String.valueOf(response);
                            // Uses the same timezone-and-hourly test as the forecast fetch; any
                            // other body is reported as an error with an empty tag.
                            if (rs != null && !rs.isEmpty() && rs.contains("timezone") && rs.contains("hourly")) {
                                if (listener != null) {
                                    listener.onRequestSuccess(hourlyType, rs, String.valueOf(timestamp));
                                }
                                return;
                            }
                        }

                        if (listener != null) {
                            listener.onRequestError(hourlyType, -101, "");
                        }
                    }
                });
        // Created on the first hourly fetch; removing the old task restarts the 10-second window.
        if (hourlyTimeoutHandler == null) {
            hourlyTimeoutHandler = new Handler();
        }

        hourlyTimeoutHandler.removeCallbacks(hourlyTimeoutTask);
        hourlyTimeoutHandler.postDelayed(hourlyTimeoutTask, 10000);
    }
}
