package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.WeatherStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test and run helper: the weather stand-in on a free local port, with the app's service settings
 * pointing at it, and a way to let the main looper run until something has happened.
 */
public class StandIn {
    public static WeatherStandIn server;
    public static int port;

    public static void start() throws Exception {
        if (System.getenv("APP_LOG") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        server = new WeatherStandIn();
        port = server.start(0);
        System.setProperty("weather.proxy.url", "http://127.0.0.1:" + port + "/api.php");
        System.setProperty("weather.ipfind.url", "http://127.0.0.1:" + port + "/me");
    }

    public static void stop() {
        if (server != null) server.stop();
        server = null;
    }

    /** Runs the main looper, 100 ms of app time at a step, until the condition holds or 10 s pass. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500; i++) {
            looper.idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
