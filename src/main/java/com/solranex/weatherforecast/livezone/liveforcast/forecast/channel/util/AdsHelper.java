/*
 * Builds banner, native and interstitial ad objects that start loading as soon as they are made,
 * all with one shared default request, and places ad views into containers. The gift and
 * full-screen interstitial methods both go through createInterstitial, so they return the same
 * kind of object.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * Makes the ad views, starts their loading, and places them in their containers.
 */
public class AdsHelper {
    /**
     * Built once and reused for every load.
     */
    public static final AdRequest defaultRequest = new AdRequest.Builder().build();

    public static AdView createBannerAd(Context context, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdListener(listener);
        adView.loadAd(defaultRequest);
        return adView;
    }

    public static NativeExpressAdView createNativeAd(Context context) {
        NativeExpressAdView adView = new NativeExpressAdView(context);
        adView.loadAd(defaultRequest);
        return adView;
    }

    public static InterstitialAd createGiftInterstitial(Context context) {
        return createInterstitial(context);
    }

    public static InterstitialAd createFullScreenInterstitial(Context context) {
        return createInterstitial(context);
    }

    private static InterstitialAd createInterstitial(Context context) {
        InterstitialAd interstitial = new InterstitialAd(context);
        interstitial.loadAd(defaultRequest);
        return interstitial;
    }

    public static void showBannerAd(ViewGroup container, AdView adView) {
        addAdView(container, adView);
    }

    public static void showNativeAd(ViewGroup container, NativeExpressAdView adView) {
        addAdView(container, adView);
    }

    /**
     * Moves the ad view into the container; a missing ad or container leaves things as they are.
     */
    public static void addAdView(ViewGroup container, View adView) {
        if (container == null || adView == null) return;
        // A view can have only one parent, so it is taken out of its old container first;
        // otherwise addView would throw.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Clears the container so it holds only this ad, including when the same ad is moved back
        // into it.
        container.removeAllViews();
        container.addView(adView);
    }
}
