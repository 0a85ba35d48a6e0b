/*
 * Keeps an ongoing status-bar notification with id 1122 that shows the temperature, summary, two
 * weather icons, the place name and the clock for one chosen address. Each handled intent runs
 * refreshWeather, which picks the address, draws whatever weather is cached for its coordinates
 * and, when nothing is cached or the cache is stale, asks WeatherRequester for new data. The reply
 * arrives in onRequestSuccess, which redraws the notification and saves the data with its arrival
 * time. The fields address, weather and addressText carry state between these steps, so
 * showNotification depends on refreshWeather having set them first.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.MainActivity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.ApplicationModules;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.Preference;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Address;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.Currently;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.WeatherEntity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.WeatherRequester;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.RequestCallback;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.RequestType;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.lang.reflect.Type;

public class NotificationService extends IntentService implements Response.ErrorListener, RequestCallback {

	private Address address = new Address();
	private WeatherEntity weather;
	private String addressText;

	public NotificationService() {
		super("NotificationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		refreshWeather();
	}

	public void refreshWeather() {
		// With the current-location option on, the address stored under KEY_OBJECT_ADDRESS is
		// used; otherwise the first entry of the saved list is used, or none when that list is
		// null or empty.
		boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
		Type typeAddress = new TypeToken<Address>() {
		}.getType();
		// Cleared first so an address from an earlier run is not reused when neither source gives
		// one.
		address = null;
		if (isCurrentLocation) {
			address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", typeAddress, this);
		} else {
			if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() > 0) {
				address = Preference.getAddressList(this).get(0);
			}
		}

		if (address == null) {
			// With no address the notification is removed, and the geometry check below then skips
			// every other step.
			NotificationManagerCompat.from(this).cancel(1122);
		}

		if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
			addressText = address.getFormatted_address();
			double latitude = address.getGeometry().getLocation().getLat();
			double longitude = address.getGeometry().getLocation().getLng();
			// Cached weather for these coordinates is drawn at once, so the notification changes
			// even when no request follows.
			weather = ApplicationModules.getInstants().getWeatherData(this, latitude, longitude);
			if (weather != null) {
				showNotification();
				long updateTime = weather.getUpdatedTime();
				long now = System.currentTimeMillis();
				// cached data younger than 15 minutes is reused
				if (now - updateTime < 900000L) {
					DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
					return;
				}
			}

			// Reached when nothing is cached or the cache is stale. NOTIFI_TEMP_WEATHER is the
			// type that onRequestSuccess matches on.
			if (WeatherUtils.isServiceEnabled(this)) {
				WeatherRequester weatherRequester = new WeatherRequester(RequestType.NOTIFI_TEMP_WEATHER, this);
				weatherRequester.requestWeather(latitude, longitude, -1);
			}
		}
	}

	@TargetApi(16)
	public void showNotification() {
		// With the ongoing option off, the notification is cancelled, so this method both shows
		// and removes it. With the option on and weather null, the notification already shown is
		// left unchanged.
		if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this) == false) {
			NotificationManagerCompat.from(this).cancel(1122);
		} else if (weather != null) {
			Currently weatherTemp = weather.getCurrently();
			String temperatureText;
			// The unit is stored as a string and parsed, so any value other than "true" (ignoring
			// case), including null, selects Celsius.
			boolean isF = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this));
			int temperatureInt;
			PendingIntent contentIntent;
			Notification.Builder b;
			Notification notification;
			String hourMinute = "";
			RemoteViews rv = null;
			if (isF) {
				temperatureInt = (int) Math.round(weatherTemp.getTemperature());
				temperatureText = temperatureInt + "\u00b0F (" + WeatherUtils.translateSummary(weatherTemp.getSummary(), this) + ")";
				// negative values map to separate icon levels
				if (-130 <= temperatureInt && temperatureInt <= -1) {
					// Example: -5 °F becomes level 145 and -130 becomes 270. Readings below -130
					// keep their negative value.
					temperatureInt = 140 - temperatureInt;
				}
			} else {
				// In the Celsius branch, the stored reading is passed through
				// WeatherUtils.fahrenheitToCelsius before rounding.
				double temperatureFNum = WeatherUtils.fahrenheitToCelsius(weatherTemp.getTemperature());
				temperatureInt = (int) Math.round(temperatureFNum);
				temperatureText = temperatureInt + "\u00b0C (" + WeatherUtils.translateSummary(weatherTemp.getSummary(), this) + ")";
				if (-60 <= temperatureInt && temperatureInt <= -1) {
					// Example: -5 °C becomes level 65 and -60 becomes 120.
					temperatureInt = 60 - temperatureInt;
				}
			}

			rv = new RemoteViews(getPackageName(), R.layout.custom_layout_notification);
			Intent notificationIntent = new Intent(this, MainActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			b = new Notification.Builder(this);
			if (isF) {
				// The second argument is the drawable level, which picks the image for this
				// reading from the unit's icon resource.
				b.setSmallIcon(R.drawable.temp_image_f, temperatureInt);
			} else {
				b.setSmallIcon(R.drawable.temp_image_c, temperatureInt);
			}

			b.setAutoCancel(true);
			b.setContentIntent(contentIntent);
			b.setContent(rv);
			b.setOngoing(true);

			String time24h = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
			hourMinute = time24h;
			// The 12-hour choice is also a string parsed as a boolean. The time shown is the
			// current time, not the time of the weather data.
			if (is12HourFormat()) {
				String time12h = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a");
				hourMinute = time12h;
			}

			rv.setTextViewText(R.id.tv_temperature_second, temperatureText);
			rv.setTextViewText(R.id.tv_address_second, addressText);
			rv.setImageViewResource(R.id.iv_large_weather, WeatherUtils.largeWeatherIcon(weatherTemp.getIcon()));
			rv.setImageViewResource(R.id.iv_small_weather, WeatherUtils.smallWeatherIcon(weatherTemp.getIcon()));
			rv.setTextViewText(R.id.tv_time_system, hourMinute);

			notification = b.build();
			// Plain assignment replaces every flag bit the builder set with FLAG_NO_CLEAR alone,
			// so a clear-all does not remove the notification.
			notification.flags = Notification.FLAG_NO_CLEAR;
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Reusing id 1122 replaces the earlier notification instead of adding another one, and
			// it is the same id that the cancel calls use.
			notificationManager.notify(1122, notification);
		}
	}

	public boolean is12HourFormat() {
		return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}

	@Override
	public void onRequestSuccess(RequestType type, String urlResult, String addressTag) {
		if (type.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
			// The parsed result replaces the shared field before drawing. When parsing yields
			// null, showNotification leaves the current notification in place unless the ongoing
			// option is off.
			weather = WeatherUtils.parseWeather(urlResult);
			showNotification();
			if (weather != null) {
				// This arrival stamp is what the age check in refreshWeather compares against the
				// next time it runs.
				weather.setUpdatedTime(System.currentTimeMillis());
				if (address != null) {
					weather.setAddressFormatted(address.getFormatted_address());
					// The data is stored under the address field's coordinates written as strings,
					// using the saveWeatherData form that takes latitude and longitude.
					String latitude = String.valueOf(address.getGeometry().getLocation().getLat());
					String longitude = String.valueOf(address.getGeometry().getLocation().getLng());
					ApplicationModules.getInstants().saveWeatherData(this, latitude, longitude, weather);
				}
			}
		}
	}

	@Override
	public void onRequestError(RequestType type, int errorCode, String addressTag) {
	}
}
