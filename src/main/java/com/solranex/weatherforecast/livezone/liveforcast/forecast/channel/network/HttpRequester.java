/*
 * Sends GET requests through the application's shared Volley queue and turns their outcomes into
 * callbacks. Each method builds a StringRequest that reads the body as UTF-8 and turns off
 * Volley's response cache. It can first cancel earlier requests sharing the tag, then queues the
 * new one, so results arrive asynchronously after the method returns. Three variants pass the body
 * through WeatherUtils.decodeResponse; the Context variant passes it on raw. ResponseCallback
 * users get a flag plus a payload, while RequestCallback users get their RequestType back and, on
 * failure, a numeric code chosen by the Volley error class.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class HttpRequester {

	/**
	 * On success the decoded body goes out as onResponse(true, result), with an empty string when
	 * decoding yields null. On failure the VolleyError object itself goes out, also with true, so
	 * a listener has to check the payload's type to tell the two cases apart.
	 */
	public void sendGetRequest(String url, String tag, boolean shouldCancel,
							   final ResponseCallback callback) {

		// Request a string response from the provided URL.
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				String result = WeatherUtils.decodeResponse(response);
				DebugLog.logd("response: " + result);
				// Result handling
				if (callback != null)
					callback.onResponse(true, result == null ? "" : result);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				DebugLog.loge("TIME: "
						+ UtilsLib.getDateTime(System.currentTimeMillis(),
						"HH:mm:ss") + "\n" + error);

				if (callback != null)
					callback.onResponse(true, error);
			}
		}) {

			// The body bytes are decoded as UTF-8 whatever charset the headers name. If decoding
			// or cache-header parsing throws, null is returned instead of a Response.
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {

				String parsed;
				try {
					parsed = new String(response.data, "UTF-8");
				} catch (Exception e) {
					return null;
				}

				Response<String> result = null;
				try {
					result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
				} catch (Exception e) {

				}

				return result;
			}
		};
		// This sets a 5000 ms timeout, zero retries and a zero backoff multiplier, so a slow
		// server fails once after about five seconds and reaches the error listener.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0));
		// Responses are neither stored in nor served from Volley's cache, so every call goes to
		// the network.
		stringRequest.setShouldCache(false);

		try {
			// With shouldCancel, every pending request carrying the same tag is cancelled first,
			// so only the newest request for that tag delivers a callback. Any exception from the
			// queue is swallowed, and no callback follows.
			if (shouldCancel)
				BaseApplication.getInstance().getRequestQueue().cancelAll(tag);

			BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);

		} catch (Exception e) {
		}
		// Logs the time the request was queued, not the time it completes.
		DebugLog.loge("getResponseFromRequestGet TIME: "
				+ UtilsLib.getDateTime(System.currentTimeMillis(),
				"HH:mm:ss"));

	}

	/**
	 * Success reports onRequestSuccess(requestType, decoded body, ""), and the body may be null if
	 * decoding returns null. Failures become onRequestError with a code chosen by the error class.
	 */
	public void sendGetRequestCallback(String url, String tag, boolean shouldCancel,
									   final RequestCallback callback, final RequestType requestType) {

		// Request a string response from the provided URL.
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String result = WeatherUtils.decodeResponse(response);
						DebugLog.logd("response: " + result);
						// Result handling
						if (callback != null)
							callback.onRequestSuccess(requestType, result, "");
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("VolleyError", error.toString());
				if (callback != null) {

					// The order matters: in Volley, NoConnectionError is a subclass of
					// NetworkError, so it is tested first to give 201 rather than 102. An error
					// that matches none of these classes produces no callback.
					if (error instanceof TimeoutError) {
						callback.onRequestError(requestType, 408, "Network Error");

					} else if (error instanceof NoConnectionError) {
						callback.onRequestError(requestType, 201, "Network Error");
					} else if (error instanceof AuthFailureError) {
						callback.onRequestError(requestType, 401, "Network Error");
					} else if (error instanceof ServerError) {
						callback.onRequestError(requestType, 100, "Network Error");
					} else if (error instanceof NetworkError) {
						callback.onRequestError(requestType, 102, "Network Error");
					} else if (error instanceof ParseError) {
						callback.onRequestError(requestType, 103, "Network Error");
					}
				}
			}
		}) {

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {

				String parsed;
				try {
					parsed = new String(response.data, "UTF-8");
				} catch (Exception e) {
					return null;
				}

				Response<String> result = null;
				try {
					result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
				} catch (Exception e) {

				}

				return result;
			}
		};
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0));
		stringRequest.setShouldCache(false);
		try {
			if (shouldCancel)
				BaseApplication.getInstance().getRequestQueue().cancelAll(tag);

			BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);

		} catch (Exception e) {
		}
	}

	/**
	 * Unlike the other variants, this one passes the body on undecoded, and its error path reports
	 * false with the error's string form. No retry policy is set, so Volley's default timeout and
	 * retries apply.
	 */
	public void sendGetRequestContext(Context context, String url, String tag,
									  boolean shouldCancel, final ResponseCallback callback) {

		// Request a string response from the provided URL.
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				// Result handling
				if (callback != null)
					callback.onResponse(true, response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (callback != null)
					callback.onResponse(false, String.valueOf(error));
			}
		}) {

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {

				String parsed;
				try {
					parsed = new String(response.data, "UTF-8");

				} catch (Exception e) {
					return null;
				}

				Response<String> result = null;
				try {
					result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
				} catch (Exception e) {

				}

				return result;
			}
		};
		stringRequest.setShouldCache(false);
		try {
			if (shouldCancel)
				BaseApplication.getInstance().getRequestQueue().cancelAll(tag);

			BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);

		} catch (Exception e) {
		}
	}

	/**
	 * Works like sendGetRequestCallback but hands the caller's extra string, untouched, to
	 * onRequestSuccess next to the result. The body is decoded twice, once for the log and once
	 * for the callback.
	 */
	public void sendGetRequestTagged(String url, String tag, boolean shouldCancel, final RequestCallback callback,
									 final RequestType requestType, final String extra) {

		// Request a string response from the provided URL.
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				DebugLog.logd("response: " + WeatherUtils.decodeResponse(response));

				// Result handling
				if (callback != null)
					callback.onRequestSuccess(requestType, WeatherUtils.decodeResponse(response), extra);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("VolleyError", error.toString());
				DebugLog.loge("TIME: "
						+ UtilsLib.getDateTime(System.currentTimeMillis(),
						"HH:mm:ss") + "\n" + error);

				if (callback != null) {

					if (error instanceof TimeoutError) {
						callback.onRequestError(requestType, 408, "Network Error");

					} else if (error instanceof NoConnectionError) {
						callback.onRequestError(requestType, 201, "Network Error");
					} else if (error instanceof AuthFailureError) {
						callback.onRequestError(requestType, 401, "Network Error");
					} else if (error instanceof ServerError) {
						callback.onRequestError(requestType, 100, "Network Error");
					} else if (error instanceof NetworkError) {
						callback.onRequestError(requestType, 102, "Network Error");
					} else if (error instanceof ParseError) {
						callback.onRequestError(requestType, 103, "Network Error");
					}
				}
			}
		}) {

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {

				String parsed;
				try {
					parsed = new String(response.data, "UTF-8");
				} catch (Exception e) {
					return null;
				}

				Response<String> result = null;
				try {
					result = Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
				} catch (Exception e) {

				}

				return result;
			}
		};
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0));
		stringRequest.setShouldCache(false);

		try {
			if (shouldCancel)
				BaseApplication.getInstance().getRequestQueue().cancelAll(tag);

			BaseApplication.getInstance().addToRequestQueue(stringRequest, tag);

			// Unlike in sendGetRequest, this log line is skipped when queueing throws.
			DebugLog.loge("getResponseFromRequestGet TIME: "
					+ UtilsLib.getDateTime(System.currentTimeMillis(),
					"HH:mm:ss"));
		} catch (Exception e) {
		}
	}
}
