/*
 * Handles scheduled alarm intents by refreshing a weather notification for one chosen place.
 * fetchWeather picks the place and first shows whatever weather is stored for it. If that data is
 * missing or older than fifteen minutes and a network is available, it asks WeatherRequester for
 * fresh data. The answer arrives in onRequestSuccess, which shows the notification again and
 * stores the data. The fields carry the place, its title and the latest weather between these
 * steps, and id 1100 makes each notification replace the last.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.MainActivity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.ApplicationModules;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.Preference;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Address;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.Currently;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.WeatherEntity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.RequestCallback;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.RequestType;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.WeatherRequester;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.lang.reflect.Type;

public class AlarmService extends IntentService implements Response.ErrorListener, RequestCallback {

	/**
	 * Holds the chosen place. Each fetchWeather run resets it, and onRequestSuccess reads it again
	 * to save fresh data under its coordinates.
	 */
	private Address selectedAddress = new Address();

	private String addressTitle;

	/**
	 * Holds the latest weather, from the database or the network; showNotification does nothing
	 * while it is null.
	 */
	private WeatherEntity weatherEntity;

	public AlarmService() {
		super("AlarmService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("HOUR_OF_DAY")) {
			int hour = intent.getExtras().getInt("HOUR_OF_DAY");

			int currentHour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
			int currentMinutes = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));

			DebugLog.loge("hour: " + hour);
			DebugLog.loge("currentHour: " + currentHour);
			DebugLog.loge("currentMinutes: " + currentMinutes);

			// Runs only within minutes 0 to 5 of the requested hour. With HOUR_OF_DAY 7, a
			// delivery at 07:03 fetches, while 07:06 or 08:02 does nothing.
			if (hour == currentHour && currentMinutes <= 5) //time should be with in 5 minutes.
				fetchWeather();
		}

	}

	/**
	 * show notification
	 */
	private void showNotification() {

		//PendingIntent to open the activity
		Intent intentMain = new Intent(this, MainActivity.class);
		intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if (weatherEntity != null) {
			Currently currently = weatherEntity.getCurrently();

			String title, detail;

			// The title is always in Celsius, rounded. The detail line repeats it unless the
			// Fahrenheit setting, which is stored as a string, parses to true; then it shows the
			// raw temperature rounded, with °F.
			title = Math.round(WeatherUtils.toCelsius(currently.getTemperature()))
					+ "\u00B0C (" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
			detail = title;

			if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this))) {
				detail = Math.round(currently.getTemperature())
						+ "\u00B0F (" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
			}

			int iconResource = WeatherUtils.iconResource(currently.getIcon());
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification note = new NotificationCompat.Builder(this)
					.setContentIntent(
							PendingIntent.getActivity(this, 0,
									intentMain,
									PendingIntent.FLAG_CANCEL_CURRENT))
					.setContentTitle(addressTitle)
					.setContentText(detail)
					.setDefaults(Notification.DEFAULT_ALL)
					.setSmallIcon(
							iconResource).build();
			notificationManager.notify(1100, note);
		}
	}

	/**
	 * fetch weather
	 */
	private void fetchWeather() {

		/**
		 * option enabled: enable current location
		 */

		boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
		Type type = new TypeToken<Address>() {
		}.getType();

		// Cleared first so that a place from an earlier run is not reused when none is found now.
		// With the current-location option on, the stored address object is used; otherwise the
		// first saved address is used.
		selectedAddress = null;

		//If toogle for user preference is turn off then fetch weather from , list of address saved in db
		if (isCurrentLocation)
			selectedAddress = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", type, this);
		else if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0)
			selectedAddress = (Address) Preference.getAddressList(this).get(0);
		if (selectedAddress == null)
			NotificationManagerCompat.from(this).cancel(1100);

		if (selectedAddress != null && selectedAddress.getGeometry() != null && selectedAddress.getGeometry().getLocation() != null) {
			addressTitle = selectedAddress.getFormatted_address();

			double latitude = selectedAddress.getGeometry().getLocation().getLat();
			double longitude = selectedAddress.getGeometry().getLocation().getLng();

			weatherEntity = ApplicationModules.getInstants().getWeatherData(this, latitude, longitude);

			// The notification is shown from stored data before any request, so the last known
			// weather appears even if the refresh is skipped or fails.
			showNotification();

			// fetch from DB if less than 15 mins
			if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 900000L) {
				// 900000 ms is fifteen minutes: data saved at 10:00 is reused at 10:14, while at
				// 10:16 a new request is sent if a network is available.
				DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
			} else if (WeatherUtils.isNetworkAvailable(this))
				new WeatherRequester(RequestType.NOTIFI_WEATHER, this).requestWeather(latitude, longitude, 0L);
		}

	}

	/**
	 * After a failure, the notification keeps whatever stored data was shown earlier.
	 */
	@Override
	public void onErrorResponse(VolleyError volleyError) {

	}

	/**
	 * on RequestCallback success
	 */
	@Override
	public void onRequestSuccess(RequestType requestType, String result, String extra) {
		// Only NOTIFI_WEATHER answers are handled. If parsing yields null, showNotification does
		// nothing and the earlier notification stays.
		if (requestType.equals(RequestType.NOTIFI_WEATHER)) {
			weatherEntity = WeatherUtils.parseWeather(result);
			showNotification();
			if (weatherEntity != null) {
				// The next run's fifteen-minute freshness check in fetchWeather compares against
				// this timestamp.
				weatherEntity.setUpdatedTime(System.currentTimeMillis()); //set last updated time

				if (selectedAddress != null) {
					weatherEntity.setAddressFormatted(selectedAddress.getFormatted_address());

					// Geometry and location are not checked again here, because the request is
					// sent only after fetchWeather found both non-null.
					String latitude = String.valueOf(selectedAddress.getGeometry().getLocation().getLat());
					String longitude = String.valueOf(selectedAddress.getGeometry().getLocation().getLng());
					ApplicationModules.getInstants().saveWeatherData(this, latitude, longitude, weatherEntity);// save into DB
				}
			}
		}
	}

	/**
	 * on RequestCallback error
	 */
	@Override
	public void onRequestError(RequestType requestType, int statusCode, String message) {

	}
}
