package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather;

import com.google.android.gms.ads.AdView;

/**
 * The radar screen's banner ad.
 */
public class BannerAdHolder {
    public static AdView bannerAd;
}
