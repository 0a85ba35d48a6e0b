/*
 * Finds the location through an IP lookup in two stages. If no API key is stored, it first fetches
 * one, saves it through PreferenceHelper and calls findLocation again. It then requests the IP
 * lookup URL with that key. Each stage arms a 10-second Handler timeout that cancels its tagged
 * request and reports an error, and a response removes both timeouts. Every outcome goes to the
 * RequestCallback with fallbackType, and every failure uses code -101. The volatile flags let the
 * timeout tasks tell a finished request from a pending one.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network;

import android.content.Context;
import android.os.Handler;

import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;
import com.utility.DebugLog;

public class LocationFinder {

    private RequestCallback listener;
    private Handler handler;
    /**
     * Request type sent with every success and error callback from this class.
     */
    private RequestType fallbackType = RequestType.CURRENT_LOCATION_IP;

    private static int TIMEOUT_MS = 10000;
    /**
     * True from the start of either request until a response, a timeout or a key failure clears
     * it.
     */
    private volatile boolean isLocating = false;

    /**
     * Set when the key request starts and never reset. A second call with no stored key therefore
     * skips the key request and sends the lookup with the empty key.
     */
    private boolean apiKeyRequested = false;
    private volatile boolean apiKeyReady = true;
    private volatile boolean networkDone = true;

    public LocationFinder(RequestCallback listener) {
        this.listener = listener;
        // The Handler binds to the calling thread's Looper, so the finder must be built on a
        // thread that has one; both timeout tasks run on that thread.
        this.handler = new Handler();
    }

    public boolean isLocating() {
        return isLocating;
    }

    public void findLocation(final Context context) {
        // A null context returns without any callback.
        if (context == null) {
            return;
        }
        String key = PreferenceHelper.getApiKeyFindLocation(context);

        // Fetch the API key first if none is stored yet
        if ((key.isEmpty() == true) && (apiKeyRequested == false)) {
            this.requestApiKey(context);
            return;
        }
        DebugLog.logd("getAddressFromNetwork");

        // Marks the lookup as pending; networkTimeoutTask reports an error only while this stays
        // false.
        networkDone = false;
        isLocating = true;

        HttpRequester httpRequester = new HttpRequester();
        httpRequester.sendGetRequestContext(context, ApiUrls.ipFindUrl(key),
                "GET_ADDRESS_FROM_NETWORK", true, new ResponseCallback() {
                    @Override
                    public void onResponse(boolean success, Object response) {
                        // Clearing the flags and both timeouts first keeps a later timeout from
                        // reporting a second result for the same request.
                        isLocating = false;
                        networkDone = true;

                        handler.removeCallbacks(networkTimeoutTask);
                        handler.removeCallbacks(apiKeyTimeoutTask);

                        if (success == true) {
                            DebugLog.logd("response: " + response);
                            // The reply counts as a location only if its text contains
                            // country_code; an empty body or any other text is reported as a
                            // failure.
                            if (response != null && !String.valueOf(response).isEmpty() && String.valueOf(response).contains("country_code")) {
                                listener.onRequestSuccess(fallbackType, String.valueOf(response), "");
                            } else {
                                if (listener != null) {
                                    listener.onRequestError(fallbackType, -101, "Detect current location failed.");
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onRequestError(fallbackType, -101, "Detect current location failed.");
                            }
                        }
                    }
                });

        // Removing old timeouts from both stages before arming this one leaves a single pending
        // timeout. Exceptions raised here are ignored.
        try {
            handler.removeCallbacks(networkTimeoutTask);
            handler.removeCallbacks(apiKeyTimeoutTask);
            handler.postDelayed(networkTimeoutTask, TIMEOUT_MS);
        } catch (Exception ex) {

        }
    }

    private void requestApiKey(final Context context) {
        // Marks the key as pending, so apiKeyTimeoutTask reports an error unless a response
        // arrives first.
        apiKeyRequested = true;
        apiKeyReady = false;
        isLocating = true;

        HttpRequester httpRequester = new HttpRequester();
        httpRequester.sendGetRequest(ApiUrls.ipLookupUrl(),
                "REQUEST_TAG_GET_KEY", true, new ResponseCallback() {
                    @Override
                    public void onResponse(boolean success, Object response) {
                        apiKeyReady = true;
                        handler.removeCallbacks(networkTimeoutTask);
                        handler.removeCallbacks(apiKeyTimeoutTask);

                        if (success == true) {
                            String apiKey = String.valueOf(response);
                            DebugLog.logd("apiKey received");
                            // A reply that is empty, or that contains com.android.volley or
                            // Exception, is treated as error text, not as a key.
                            if ((apiKey.isEmpty() == true) || (apiKey.contains("com.android.volley")) || (apiKey.contains("Exception"))) {
                                if (listener != null) {
                                    isLocating = false;
                                    listener.onRequestError(fallbackType, -101, "Detect current location failed.");
                                }
                            } else {
                                // The key is saved only when it differs from the stored one. The
                                // second findLocation call then reads a non-empty key and goes
                                // straight to the lookup request.
                                if (apiKey.equals(PreferenceHelper.getApiKeyFindLocation(context)) == false) {
                                    PreferenceHelper.saveApiKeyFindLocation(context, apiKey);
                                }
                                findLocation(context);
                            }

                        } else {
                            isLocating = false;
                            if (listener != null) {
                                listener.onRequestError(fallbackType, -101, "Detect current location failed.");
                            }
                        }
                    }
                });

        try {
            handler.removeCallbacks(networkTimeoutTask);
            handler.removeCallbacks(apiKeyTimeoutTask);
            handler.postDelayed(apiKeyTimeoutTask, TIMEOUT_MS);
        } catch (Exception ex) {

        }
    }

    /**
     * Runs 10 seconds after the lookup starts. If a response has already set networkDone it does
     * nothing; otherwise it cancels GET_ADDRESS_FROM_NETWORK requests in the shared queue and
     * reports failure.
     */
    Runnable networkTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (networkDone == false) {
                DebugLog.loge("Cancel get location from network");

                BaseApplication.getInstance().getRequestQueue().cancelAll("GET_ADDRESS_FROM_NETWORK");
                isLocating = false;
                if (listener != null) {
                    listener.onRequestError(fallbackType, -101, "Detect current location failed.");
                }
            }
        }
    };

    /**
     * Runs 10 seconds after the key request starts. If a response has already set apiKeyReady it
     * does nothing; otherwise it cancels REQUEST_TAG_GET_KEY requests and reports failure.
     */
    Runnable apiKeyTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (apiKeyReady == false) {
                DebugLog.loge("Cancel get API key");

                BaseApplication.getInstance().getRequestQueue().cancelAll("REQUEST_TAG_GET_KEY");
                isLocating = false;
                if (listener != null) {
                    listener.onRequestError(fallbackType, -101, "Detect current location failed.");
                }
            }
        }
    };
}
