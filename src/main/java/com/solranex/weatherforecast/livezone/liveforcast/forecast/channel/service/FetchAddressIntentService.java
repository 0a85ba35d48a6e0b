/*
 * Turns a Location sent in an intent into an address string and returns it through the intent's
 * ResultReceiver. It asks Android's Geocoder for one address. On success it builds a full form and
 * a short form, sends the one the full-address setting picks with code 0, and stores both in
 * PlaceStore keyed by the coordinates at four decimals. When the geocoder gives nothing or fails,
 * it sends the stored place for the same rounded coordinates instead, or code 1 if there is none.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.GeoPlace;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.PlaceStore;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService {
	/**
	 * Set from each intent before geocoding starts; deliverResult sends through it.
	 */
	protected ResultReceiver resultReceiver;

	public FetchAddressIntentService() {
		super("FetchAddressIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		Location location;
		try {
			location = intent.getParcelableExtra("com.solranex.weatherforecast.livezone.liveforcast.LOCATION_DATA_EXTRA");
		} catch (Exception e) {
			return;
		}

		try {
			Geocoder geocoder = new Geocoder(this, Locale.getDefault());

			List<Address> addresses = null;

			resultReceiver = intent.getParcelableExtra("com.solranex.weatherforecast.livezone.liveforcast.RECEIVER");

			try {

				// I/O and invalid-coordinate failures are swallowed, which leaves addresses null
				// so that the stored place is used.
				addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			} catch (IOException ioException) {
			} catch (IllegalArgumentException illegalArgumentException) {
			}

			DecimalFormat df = new DecimalFormat("#.####");

			// Handle case where no address was found.
			if (addresses == null || addresses.size() == 0) {
				reverseGeocodeFallback(location);
			} else {

				Address address = addresses.get(0);
				ArrayList<String> addressFragments = new ArrayList<String>();
				ArrayList<String> defaultAddressFragments = new ArrayList<String>();

				try {
					for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
						addressFragments.add(address.getAddressLine(i));
					}
				} catch (Exception e) {

				}

				// The short form keeps the last two fragments when there are more than two, and all
				// of them otherwise.
				if (addressFragments.size() > 2) {
					// For the lines "1 Main St", "Old Town" and "Springfield", the full form joins
					// all three with commas and the short form is "Old Town, Springfield".
					defaultAddressFragments.add(addressFragments.get(addressFragments.size() - 2));
					defaultAddressFragments.add(addressFragments.get(addressFragments.size() - 1));
				} else {
					defaultAddressFragments.addAll(addressFragments);
				}

				String fullAddress = TextUtils.join(", ", addressFragments);

				String shortAddress = TextUtils.join(", ", defaultAddressFragments);

				if (!WeatherUtils.isFullAddressEnabled(this))
					deliverResult(0, shortAddress);
				else
					deliverResult(0, fullAddress);

				GeoPlace place = new GeoPlace();
				// Rounded the same way as in reverseGeocodeFallback so that later lookups find
				// this place: 21.028511 becomes 21.0285.
				place.latitude = df.format(location.getLatitude());
				place.longitude = df.format(location.getLongitude());
				place.full_address_name = fullAddress;
				place.short_address_name = shortAddress;

				PlaceStore.savePlace(this, place);
			}
		} catch (Exception e) {
			// Geocoding failed: answer from the saved place instead
			try {
				// If something throws after the result was already sent, for example savePlace,
				// this delivers a second result.
				reverseGeocodeFallback(location);
			} catch (Exception ignored) {
			}
		}

		return;
	}

	private void reverseGeocodeFallback(Location location) {
		DecimalFormat df = new DecimalFormat("#.####");

		GeoPlace place = PlaceStore.getSavedPlace(this, df.format(location.getLatitude()), df.format(location.getLongitude()));

		// A stored place is sent with code 0, in the form the full-address setting picks. If no
		// place is stored, code 1 carries "No address found".
		if (place != null) {
			if (!WeatherUtils.isFullAddressEnabled(this))
				deliverResult(0, place.short_address_name);
			else
				deliverResult(0, place.full_address_name);
		} else
			deliverResult(1, "No address found");//fallback if needed
	}

	/**
	 * deliver result
	 */
	private void deliverResult(int resultCode, String message) {
		Bundle bundle = new Bundle();
		bundle.putString("com.solranex.weatherforecast.livezone.liveforcast.RESULT_DATA_KEY", message);
		// The message travels under the RESULT_DATA_KEY string. This line throws a
		// NullPointerException if no receiver has been set.
		resultReceiver.send(resultCode, bundle);
	}
}
