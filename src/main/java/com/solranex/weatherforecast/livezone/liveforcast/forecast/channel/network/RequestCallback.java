/*
 * Receives request outcomes tagged with their RequestType: either a result plus an extra string,
 * or a status code plus a message.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network;

public interface RequestCallback {

	void onRequestSuccess(RequestType requestType, String result, String extra);
	void onRequestError(RequestType requestType, int statusCode, String message);
}
