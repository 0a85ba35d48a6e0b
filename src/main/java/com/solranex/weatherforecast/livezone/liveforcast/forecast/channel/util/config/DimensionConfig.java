package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.config;

/**
 * Layout sizes worked out at start: the space above the content (in dp) and the ad's height.
 */
public class DimensionConfig {
    public static int topOffset;
    public static int adHeight;
}
