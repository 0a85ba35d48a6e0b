package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.base;

/**
 * A screen that a presenter drives.
 */
public interface MvpView {
}
