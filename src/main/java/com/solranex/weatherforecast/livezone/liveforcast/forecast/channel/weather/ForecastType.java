/*
 * Holds process-wide static state for the app's screens: the list-mode strings, the ad views and
 * their visibility flags, and three Refresher instances, one per setting. A screen calls register
 * on a refresher, and later a settings change calls refresh, which calls the matching Refreshable
 * hook on each registered screen. The nested TemperatureRefresher, DistanceRefresher and
 * TimeFormatRefresher classes are static forwarders to those same three instances. ConstantUrls
 * aliases the same three, so registering through any of these paths reaches one shared list.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather;

import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * App-wide state: the list modes, the ad views, and the refreshers that tell every open screen
 * that the temperature unit, the distance unit or the time format changed.
 */
public class ForecastType {
    public static final String DAILY = "DAILY";
    public static final String HOURLY = "HOURLY";
    /**
     * listMode is fixed to DAILY, while hourly and currentType are both HOURLY; all three are
     * constants, so code cannot switch them at run time.
     */
    public static final String listMode = DAILY;
    public static final String hourly = HOURLY;
    public static final String currentType = HOURLY;

    public static AdView topBanner;
    public static AdView middleBanner;
    public static AdView bannerAd;
    public static AdView bannerAdView;
    public static AdView bannerPlacement;
    public static View nativeHomeAdView;
    public static NativeExpressAdView nativeAd;
    public static InterstitialAd giftInterstitial;
    public static InterstitialAd fullScreenInterstitial;
    public static boolean adsTwoVisible;
    public static boolean nativeHomeVisible;
    public static String feedbackAdId = "";
    public static boolean lockFlag;
    public static int viewCount;

    /**
     * What a screen redraws when a setting changes: temperatures, distances, or times.
     */
    public interface Refreshable {
        default void onTemperatureUnitChanged() {
        }

        default void onDistanceUnitChanged() {
        }

        default void onTimeFormatChanged() {
        }
    }

    /**
     * The screens registered for one setting; refresh() has each of them redraw.
     */
    public static class Refresher {
        /**
         * Holds Object rather than Refreshable, so anything can register; refresh skips entries
         * that do not implement Refreshable.
         */
        private final List<Object> listeners = new ArrayList<>();
        /**
         * The one Refreshable hook this refresher fires, chosen when the instance is built below.
         */
        private final Consumer<Refreshable> redraw;

        Refresher(Consumer<Refreshable> redraw) {
            this.redraw = redraw;
        }

        public void register(Object listener) {
            // Duplicates are checked with equals, so registering a screen twice still redraws it
            // only once per refresh.
            if (!listeners.contains(listener)) listeners.add(listener);
        }

        public void unregister(Object listener) {
            // Removing a listener that was never registered does nothing.
            listeners.remove(listener);
        }

        public void refresh() {
            // Iterates over a copy, so a listener may register or unregister from inside its hook
            // without a ConcurrentModificationException on the live list.
            for (Object listener : new ArrayList<>(listeners)) {
                if (listener instanceof Refreshable) redraw.accept((Refreshable) listener);
            }
        }
    }

    /**
     * Each instance is bound to one method reference; for example, temperatureRefresher.refresh()
     * calls only onTemperatureUnitChanged, and the other two hooks keep their empty defaults.
     */
    public static final Refresher temperatureRefresher = new Refresher(Refreshable::onTemperatureUnitChanged);
    public static final Refresher distanceRefresher = new Refresher(Refreshable::onDistanceUnitChanged);
    public static final Refresher timeFormatRefresher = new Refresher(Refreshable::onTimeFormatChanged);

    /**
     * Static entry points that forward to the shared temperatureRefresher, so callers need no
     * instance.
     */
    public static class TemperatureRefresher {
        public static void register(Object listener) {
            temperatureRefresher.register(listener);
        }

        public static void unregister(Object listener) {
            temperatureRefresher.unregister(listener);
        }

        public static void refresh() {
            temperatureRefresher.refresh();
        }
    }

    public static class DistanceRefresher {
        public static void register(Object listener) {
            distanceRefresher.register(listener);
        }

        public static void unregister(Object listener) {
            distanceRefresher.unregister(listener);
        }

        public static void refresh() {
            distanceRefresher.refresh();
        }
    }

    public static class TimeFormatRefresher {
        public static void register(Object listener) {
            timeFormatRefresher.register(listener);
        }

        public static void unregister(Object listener) {
            timeFormatRefresher.unregister(listener);
        }

        public static void refresh() {
            timeFormatRefresher.refresh();
        }
    }
}
