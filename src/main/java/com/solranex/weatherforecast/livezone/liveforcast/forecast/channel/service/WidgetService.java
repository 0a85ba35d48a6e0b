/*
 * Runs in the background for the home-screen widgets and redraws them through
 * WeatherUtils.updateWidget. This happens on a handler message every 30 minutes, on each minute's
 * ACTION_TIME_TICK, and after weather replies. A start intent carrying WIDGET_REFRESH with an
 * Address under ADDRESS_ENTITY runs refreshWeather. That method reuses weather cached less than 30
 * minutes ago, or else requests new data tagged "lat,lng"; for a current-location address without
 * coordinates it starts a location lookup instead. The callbacks save replies, clear the widget
 * address entry and record failed tags in the static WidgetStorage.pendingRefreshIds, which
 * WidgetTransService also updates.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.PermissionHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.ApplicationModules;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.LocationNetwork;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Address;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Geometry;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Location;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.WeatherEntity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.WeatherRequester;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.LocationFinder;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.RequestCallback;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.RequestType;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.widgets.WidgetStorage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.lang.reflect.Type;

public class WidgetService extends Service implements Handler.Callback, RequestCallback {
	private LocationFinder locationFetcher;
	private WeatherRequester weatherRequest;
	private Context context;
	/**
	 * Message code for the periodic refresh. scheduleRefresh removes earlier messages with this
	 * code, so only one is queued at a time.
	 */
	private final int refreshWhat = 22;
	private Handler handler;
	/**
	 * ACTION_TIME_TICK reaches only receivers registered in code, which is why this one is
	 * registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver clockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			DebugLog.logd("Refresh clock");
			WeatherUtils.updateWidget(WidgetService.this.context);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		context = WidgetService.this;
		locationFetcher = new LocationFinder(this);
		weatherRequest = new WeatherRequester(this);
		// The first periodic redraw comes after 1800000 ms (30 minutes), and handleMessage
		// schedules each later one.
		scheduleRefresh(1800000L);

		try {
			this.registerReceiver(clockReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
			DebugLog.logd("register ACTION_TIME_TICK");
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	/**
	 * Called each time a client uses startService() to send a request to be
	 * executed by a service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or one without WIDGET_REFRESH, does nothing beyond the default start
		// handling. A missing ADDRESS_ENTITY throws inside the try and is only logged.
		if (intent != null && intent.getExtras() != null) {
			try {
				Bundle bundle = intent.getExtras();
				if (bundle.containsKey("WIDGET_REFRESH")) {
					Address address = (Address) bundle.getSerializable("ADDRESS_ENTITY");
					DebugLog.logd("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());
					refreshWeather(address);
				}

			} catch (Exception e) {
				DebugLog.loge(e);
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		cancelRefresh();
		try {
			this.unregisterReceiver(clockReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	public void refreshWeather(Address addressObj) {
		// The method returns early when there is no network, no address or the screen is off, so
		// no request is sent while the widgets cannot be seen.
		if (UtilsLib.isNetworkConnect(context) == false)
			return;
		if (addressObj == null)
			return;
		DebugLog.logd("address_id: " + addressObj.getFormatted_address());
		boolean isScreenOn = true;
		try {
			PowerManager pw = (PowerManager) getSystemService(POWER_SERVICE);
			// isInteractive is available from API 21; older releases use isScreenOn. If the lookup
			// throws, the screen is treated as on.
			isScreenOn = Build.VERSION.SDK_INT >= 21 ? pw.isInteractive() : pw.isScreenOn();
		} catch (Exception ex) {
		}
		if (!isScreenOn)
			return;
		// A current-location entry without coordinates cannot be looked up by position, so a
		// location search starts instead. LocationService is started as well when location
		// permission is held, and the call ends there.
		if (addressObj.isCurrentAddress && addressObj.getGeometry() == null) {
			locationFetcher.findLocation(context);
			if (PermissionHelper.getInstance().hasLocationPermission(context)) {
				Intent intent = new Intent(context, LocationService.class);
				context.startService(intent);
			}
			return;
		}
		double latitude = addressObj.getGeometry().getLocation().getLat();
		double longitude = addressObj.getGeometry().getLocation().getLng();
		WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(context, latitude, longitude);
		// The cache is read before this check, but a coordinate of exactly 0 on either axis ends
		// the call with no redraw and no request.
		if (latitude == 0 || longitude == 0)
			return;
		// check timestamp
		if (weatherEntity != null) {
			long now = System.currentTimeMillis();
			long updatedTime = weatherEntity.getUpdatedTime();
			// The limit is 1800000 ms, or 30 minutes. For example, data stamped 10 minutes ago is
			// kept, and the only result is a widget redraw one second later.
			if (now - updatedTime < 1800000L) {
				// The widget entry for this coordinate key is cleared before the redraw, the same
				// step both callbacks take.
				WidgetStorage.clearWidgetAddress(WeatherUtils.getWidgetAddressKey(latitude, longitude));
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						WeatherUtils.updateWidget(context);
					}
				}, 1000L);
				return;
			}
		}
		// The tag is the two coordinates joined by a comma, such as "21.03,105.85". It comes back
		// as addressTag in the callbacks and is the key the reply is saved under.
		weatherRequest.setAddressTag(latitude + "," + longitude);
		weatherRequest.requestWeatherCached(latitude, longitude, 0L);
	}

	@Override
	public void onRequestSuccess(RequestType type, String urlResult, String addressTag) {
		// Only WEATHER_REQUEST and CURRENT_LOCATION_IP are handled; replies of any other type are
		// ignored.
		if (type.equals(RequestType.WEATHER_REQUEST)) {
			WeatherEntity weatherResponse = WeatherUtils.parseWeather(urlResult);
			if (weatherResponse != null) {
				// This receive stamp is what the 30-minute age check in refreshWeather compares
				// against.
				weatherResponse.setUpdatedTime(System.currentTimeMillis());
				if (addressTag != null) {
					ApplicationModules.getInstants().saveWeatherData(context, addressTag, weatherResponse);
				}
				WidgetStorage.clearWidgetAddress(addressTag);
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						WeatherUtils.updateWidget(context);
					}
				}, 1000L);
				// weather loaded, so the id no longer waits for a refresh
				if (WidgetStorage.pendingRefreshIds.contains(addressTag)) {
					WidgetStorage.pendingRefreshIds.remove(addressTag);
				}
			}
		} else if (type.equals(RequestType.CURRENT_LOCATION_IP)) {
			LocationNetwork locationNetwork = parseLocation(urlResult);
			// The address is built as the current-location entry and saved as KEY_OBJECT_ADDRESS,
			// the key NotificationService reads when its current-location option is on.
			Address weatherAddress = new Address();
			weatherAddress.isCurrentAddress = true;
			try {
				weatherAddress.setFormatted_address(locationNetwork.getCity() + "," + locationNetwork.getCountry());
				weatherAddress.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
					/*set address primary when update location*/
				PreferenceHelper.saveObjectSPR(weatherAddress, "KEY_OBJECT_ADDRESS", context);
			} catch (Exception e) {
				// Reached when the lookup gave no LocationNetwork (parseLocation returned null) or
				// when saving threw. The entry is then named with a fixed string resource.
				weatherAddress.setFormatted_address(getString(R.string.txt_advertisement));
			}

			WeatherUtils.updateWidget(context);
			// An address that failed to parse has no coordinates, so no weather is requested and
			// no further lookup starts.
			if (weatherAddress.getGeometry() != null) refreshWeather(weatherAddress);
		}
	}

	/**
	 * Parses the text first into a JsonObject and then into LocationNetwork. Any parse error is
	 * printed and null is returned, and onRequestSuccess absorbs that null in its try block.
	 */
	private LocationNetwork parseLocation(String urlResult) {
		LocationNetwork locationNetwork = null;
		try {
			Gson gson = new Gson();
			JsonObject jObj = gson.fromJson(urlResult, JsonObject.class);
			Type type = new TypeToken<LocationNetwork>() {
			}.getType();
			locationNetwork = gson.fromJson(jObj, type);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return locationNetwork;
	}

	@Override
	public void onRequestError(RequestType type, int errorCode, String addressTag) {
		// Only failed weather requests are handled; a failed location lookup changes nothing here.
		if (type.equals(RequestType.WEATHER_REQUEST)) {
			WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(context, addressTag);
			// Save ID to check locked refresh
			if (weatherEntity == null) {
				// A tag is added only when nothing is cached for it, and a later successful reply
				// for the same tag removes it.
				WidgetStorage.pendingRefreshIds.add(addressTag);
			}
			WidgetStorage.clearWidgetAddress(addressTag);
			// On failure the widgets are redrawn at once, without the one-second delay used after
			// a success.
			WeatherUtils.updateWidget(context);
		}
	}

	public void scheduleRefresh(long delayMillis) {
		// The handler is created lazily with this service as its callback, so its messages land in
		// handleMessage. It uses the looper of the first caller's thread, which is onCreate's main
		// thread.
		if (handler == null) {
			handler = new Handler(this);
		}
		// Removing pending messages first keeps a single refresh queued, so repeated calls restart
		// the timer instead of stacking.
		handler.removeMessages(refreshWhat);
		Message msg = new Message();
		msg.what = refreshWhat;
		handler.sendMessageDelayed(msg, delayMillis);
	}

	public void cancelRefresh() {
		if (handler != null) {
			// Called from onDestroy so that no refresh message fires after the service has
			// stopped.
			handler.removeMessages(refreshWhat);
		}
	}

	/**
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 * Periodic refresh: updates the widgets and schedules the next run.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case refreshWhat:
				// The periodic step only redraws the widgets; within this class, new weather is
				// fetched only through refreshWeather.
				WeatherUtils.updateWidget(context);
				if (context != null) {
					scheduleRefresh(1800000L);
				}
				break;
		}
		// Returning false lets the Handler's own handleMessage run as well, and that method does
		// nothing for a plain Handler.
		return false;
	}

}
