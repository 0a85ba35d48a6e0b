/*
 * Labels each request; HttpRequester hands the label back to its RequestCallback.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network;

public enum RequestType {

	ADDRESS_DETAILS, WEATHER_REQUEST, WEATHER_REQUEST_HOURLY, LOCATION_REQUEST, CURRENT_LOCATION_IP, LOCK_WEATHER, NOTIFI_WEATHER, WIDGET_WEATHER, NOTIFI_TEMP_WEATHER
}
