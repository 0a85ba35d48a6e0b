/*
 * Application class that stores itself as the shared instance in onCreate and lazily builds one
 * Volley request queue. addToRequestQueue tags each request, so code elsewhere can cancel requests
 * by tag through that queue. A static active flag is set by activate, cleared by deactivate and
 * read through isActive.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network;

import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class BaseApplication extends MultiDexApplication {

    public static final String LOG_TAG = BaseApplication.class.getSimpleName();


    private static BaseApplication instance;

    private RequestQueue requestQueue;

    private static boolean active = false;

    public static boolean isActive() {
        return active;
    }

    public static void activate() {
        active = true;
    }

    public static void deactivate() {
        active = false;
    }

    public static synchronized BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // Built on first use from the application context and reused afterwards, so every caller
        // shares one queue.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to the class's simple name, which puts all untagged
        // requests in one cancel group.
        req.setTag(TextUtils.isEmpty(tag) ? LOG_TAG : tag);
        getRequestQueue().add(req);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MultiDex.install(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        Runtime.getRuntime()
                .gc();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
