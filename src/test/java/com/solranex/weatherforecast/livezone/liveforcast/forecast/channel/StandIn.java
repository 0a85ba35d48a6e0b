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
        services.clear();
        if (server != null) server.stop();
        server = null;
    }

    private static final java.util.Map<Class<?>, org.robolectric.android.controller.ServiceController<?>> services = new java.util.HashMap<>();

    /** Plays the system's part for the services the app started: creates them and delivers each start. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void runStartedServices() throws Exception {
        org.robolectric.shadows.ShadowApplication app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        for (android.content.Intent intent; (intent = app.getNextStartedService()) != null; ) {
            Class cls = Class.forName(intent.getComponent().getClassName());
            if (android.app.IntentService.class.isAssignableFrom(cls)) {
                org.robolectric.Robolectric.buildIntentService(cls, intent).create().handleIntent().destroy();
            } else {
                org.robolectric.android.controller.ServiceController<?> controller = services.get(cls);
                if (controller == null || controller.get() == null) {
                    controller = org.robolectric.Robolectric.buildService(cls, intent).create();
                    services.put(cls, controller);
                }
                controller.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    /** Runs the main looper for the given number of 100 ms steps, letting the network answer. */
    public static void idle(int steps) throws InterruptedException {
        int[] count = {0};
        idleUntil(() -> ++count[0] >= steps);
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
