package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network;

import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;
import com.utility.DebugLog;

import java.text.DecimalFormat;

/**
 * Builds proxy URLs: each request is a query string carrying a type, the app id and the upstream
 * URL, passed through WeatherUtils.encodeParam and sent as the single "param" value.
 */
public class ApiUrls {

	/**
	 * The proxy's and the IP-location service's addresses: settings (system properties
	 * weather.proxy.url and weather.ipfind.url) that default to the services' own.
	 */
	private static String proxyUrl() {
		return System.getProperty("weather.proxy.url", "http://api.weatherproxy.example/api.php");
	}

	private static String ipFindUrl() {
		return System.getProperty("weather.ipfind.url", "https://ipfind.co/me");
	}

	public static String ipFindUrl(String key) {
		return ipFindUrl() + "?auth=" + key;
	}

	public static String ipLookupUrl() {
		StringBuilder builder = new StringBuilder();

		//Add request type
		builder.append("version=1&");
		builder.append("type=1");

		//Add app's packageName
		builder.append("&app_id=" + "com.solranex.weatherforecast.livezone.liveforcast");//pass package of current app

		//Add request url
		String url = ApiUrls.ipFindUrl("TOH_KEY");
		// The whole upstream URL goes inside the params unescaped, so its own "?" and "&" end up
		// in the string that encodeParam receives.
		builder.append("&request=" + url);

		//Encode request params
		String params = WeatherUtils.encodeParam(builder.toString());

		DebugLog.loge("URL: " + builder.toString());

		// trim() only strips leading and trailing whitespace, so anything encodeParam emits in the
		// middle of the string stays in the URL.
		return (proxyUrl() + "?param=" + params).trim();
	}

	public static String geocodeLatLngUrl(double latitude, double longitude) {

		DecimalFormat dft = new DecimalFormat("#.####");
		// Formatted to four decimals with a point, so 1.0E-5 goes out as "0" and not in exponent form.
		String lat = dft.format(latitude).replaceAll("\\,",".");
		String lng = dft.format(longitude).replaceAll("\\,",".");

		StringBuilder builder = new StringBuilder();

		//Add request type
		builder.append("version=1&");
		builder.append("type=4");

		//Add app's packageName
		builder.append("&app_id=" + "com.solranex.weatherforecast.livezone.liveforcast");//pass package of current app

		//Add request url
		builder.append("&request=" + "https://maps.googleapis.com/maps/api/geocode/json?");
		// Latitude goes first, then longitude, joined by a comma. This is the order the "latlng"
		// field takes.
		builder.append("latlng=" + lat + "," + lng);
		builder.append("&key=" + "TOH_KEY");

		//Encode request params
		String params = WeatherUtils.encodeParam(builder.toString());

		DebugLog.loge("URL: " + builder.toString());

		return (proxyUrl() + "?param=" + params).trim();
	}
	public static String geocodeAddressUrl(String address) {

		StringBuilder builder = new StringBuilder();

		//Add request type
		builder.append("version=1&");
		builder.append("type=4");

		//Add app's packageName
		builder.append("&app_id=" + "com.solranex.weatherforecast.livezone.liveforcast");//pass package of current app

		//Add request url
		builder.append("&request=" + "https://maps.googleapis.com/maps/api/geocode/json?");
		// The address is encoded here as a value of the inner URL. The whole string is then
		// encoded again by encodeParam.
		builder.append("address=" + WeatherUtils.urlEncode(address));
		builder.append("&key=" + "TOH_KEY");

		//Encode request params
		String params = WeatherUtils.encodeParam(builder.toString());

		DebugLog.loge("URL: " + builder.toString());

		return (proxyUrl() + "?param=" + params).trim();
	}


	public static String forecastUrl(double latitude, double longitude) {

		DecimalFormat df = new DecimalFormat("#.00");
		// As in geocodeLatLngUrl, the formatted values reach the request, here with two decimals.
		String lat = df.format(latitude).replaceAll("\\,",".");
		String lng = df.format(longitude).replaceAll("\\,",".");

		StringBuilder builder = new StringBuilder();

		//Add request type
		builder.append("version=1&");
		builder.append("type=2");

		//Add app's packageName
		builder.append("&app_id=" + "com.solranex.weatherforecast.livezone.liveforcast"); //pass package of current app

		//Add request url
		builder.append("&request=" + "https://api.forecast.io/forecast/TOH_KEY/");
		// The upstream path ends in "lat,lng" after the key segment, with no query string.
		builder.append(lat + "," + lng);

		//Encode request params
		String params = WeatherUtils.encodeParam(builder.toString());

		DebugLog.loge("URL: " + builder.toString());

		return (proxyUrl() + "?param=" + params).trim();
	}

	public static String timeMachineUrl(double latitude, double longitude, long date) {

		StringBuilder builder = new StringBuilder();

		//Add request type
		builder.append("version=1&");
		builder.append("type=5");

		//Add app's packageName
		builder.append("&app_id=" + "com.solranex.weatherforecast.livezone.liveforcast");//pass package of current app

		//Add request url
		builder.append("&request=" + "https://api.forecast.io/forecast/TOH_KEY/");
		// The third path part is the time, appended as the raw long with no unit conversion here.
		builder.append(latitude + "," + longitude + "," + date);

		//Encode request params
		String params = WeatherUtils.encodeParam(builder.toString());

		DebugLog.loge("URL: " + builder.toString());

		return (proxyUrl() + "?param=" + params).trim();
	}
}
