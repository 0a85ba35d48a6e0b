/*
 * Tests how MainActivity finds the current place. Without a permission or a GPS fix it uses the IP
 * lookup, which names Hanoi. A granted fix is named by the geocoder. The network and GPS prompts
 * go to system settings and come back. launch starts the app with no seeded places, unlike open().
 * fix feeds a location through the shadow LocationManager and runs the services the app started.
 * openSettingsFrom presses a prompt's positive button and hands back the started intent, so a test
 * can reply with receiveResult.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.Preference;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The current location: by the device's fix, by IP, and the network and GPS prompts. */
@RunWith(RobolectricTestRunner.class)
public class CurrentLocationTest extends AppTest {

    LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the detailed state and the state together, on a Wi-Fi network, so either way of
        // reading connectivity gives the same answer.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    void setGps(boolean on) {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        // Sets both the provider flag and the secure LOCATION_MODE setting, so GPS reads as on or
        // off whichever of the two the app checks.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                on ? Settings.Secure.LOCATION_MODE_HIGH_ACCURACY : Settings.Secure.LOCATION_MODE_OFF);
    }

    MainActivity launch() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** The device finds itself at the coordinates: the app's services run as the system would run them. */
    void fix(double latitude, double longitude) throws Exception {
        // Services run first so the app's location request is in place before the fix arrives.
        StandIn.runStartedServices();
        StandIn.idleUntil(() -> true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(location);
        // Five rounds of idling and running services allow for work that starts further services,
        // such as geocoding and then fetching the forecast.
        for (int i = 0; i < 5; i++) {
            StandIn.idleUntil(() -> true);
            StandIn.runStartedServices();
        }
    }

    /** Presses Settings on the prompt with this title; returns the settings screen it opened. */
    Intent openSettingsFrom(int title) throws InterruptedException {
        // If no dialog has this title, the cast yields null and the click throws, failing the
        // test.
        AlertDialog dialog = (AlertDialog) dialogTitled(activity.getString(title));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.idleUntil(() -> true);
        // The intent is returned so the test can answer it later with receiveResult.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void theLocationIconShowsWhereTheDeviceIs() throws Exception {
        setGps(true);
        launch();
        // Before any permission, the title comes from the IP lookup.
        assertTrue(StandIn.idleUntil(() -> "Hanoi,Vietnam".equals(title()) && text(R.id.tvTemperature).length() > 0));
        activity.findViewById(R.id.ivLocation).performClick();
        // Pressing the icon without the permission requests it with request code 1004.
        assertEquals(1004, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Robolectric does not call back by itself, so the grant is delivered to the activity by
        // hand.
        activity.onRequestPermissionsResult(1004, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        fix(48.87, 2.33);
        // By default the fix is named as region and country, without the locality.
        assertTrue(StandIn.idleUntil(() -> "Ile-de-France, France".equals(title())));
        // The located place is on item 1, the first real page after the wrap-around copy at 0.
        assertEquals(1, activity.getViewPager().getCurrentItem());
        assertTrue(StandIn.idleUntil(() -> text(R.id.tvTemperature).length() > 0));
    }

    /** With GPS on, waits for the IP lookup, then finds the device in Paris from the location icon. */
    void locateFromTheIconInParis() throws Exception {
        setGps(true);
        launch();
        assertTrue(StandIn.idleUntil(() -> "Hanoi,Vietnam".equals(title())));
        // The permission is granted before the click, so the click goes straight to locating, with
        // no request in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.findViewById(R.id.ivLocation).performClick();
        fix(48.87, 2.33);
    }

    @Test
    public void withFullAddressOnAPlaceSeenBeforeShowsItsFullName() throws Exception {
        locateFromTheIconInParis();
        assertTrue(StandIn.idleUntil(() -> "Ile-de-France, France".equals(title())));
        // Written straight into the settings preferences; the next locate then includes the
        // locality in the title.
        context.getSharedPreferences(WeatherUtils.SETTINGS, Context.MODE_PRIVATE).edit().putBoolean(WeatherUtils.KEY_FULL_ADDRESS, true).apply();
        activity.findViewById(R.id.ivLocation).performClick();
        fix(48.87, 2.33);
        assertTrue(StandIn.idleUntil(() -> "Paris, Ile-de-France, France".equals(title())));
    }

    /** The device's geocoder as current ones answer: the whole address in line 0. */
    @Implements(Geocoder.class)
    public static class OneLineGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Paris, France");
            return List.of(address);
        }
    }

    @Test
    @Config(shadows = OneLineGeocoder.class)
    public void theDevicesGeocoderNamesTheFix() throws Exception {
        locateFromTheIconInParis();
        assertTrue(StandIn.idleUntil(() -> "Paris, France".equals(title())));
    }

    @Test
    public void withApproximateLocationOnlyTheFixStillComes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        setGps(false);
        launch();
        assertTrue(StandIn.idleUntil(() -> "Hanoi,Vietnam".equals(title())));
        Intent settings = openSettingsFrom(R.string.title_gps_settings);
        // Fine location is withdrawn while the settings screen is open, so only coarse permission
        // remains when the result comes back.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setGps(true);
        // RESULT_OK, with GPS now on, sends the app on to a fix despite the missing fine
        // permission.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        fix(48.87, 2.33);
        assertTrue(StandIn.idleUntil(() -> "Ile-de-France, France".equals(title())));
    }

    @Test
    public void aDeniedPermissionFallsBackToTheIpLookup() throws Exception {
        // A saved place exists, so the check below shows the IP-lookup place, not Tokyo, on page
        // 1.
        Preference.addDataBase(context, StorageTest.place("Tokyo, Japan", 35.6762, 139.6503));
        launch();
        activity.onRequestPermissionsResult(1004, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(StandIn.idleUntil(() -> "Hanoi,Vietnam".equals(title()) && text(R.id.tvTemperature).length() > 0));
        assertEquals(1, activity.getViewPager().getCurrentItem());
    }

    @Test
    public void theLocationIconOfflineAsksForTheNetwork() throws Exception {
        launch();
        assertTrue(StandIn.idleUntil(() -> "Hanoi,Vietnam".equals(title())));
        // The network is dropped only after the first lookup, so just the icon's check meets it.
        setOnline(false);
        activity.findViewById(R.id.ivLocation).performClick();
        assertTrue(dialogTitled(activity.getString(R.string.network_not_found)) != null);
    }

    @Test
    public void aFailedIpLookupShowsTheSavedPlacesAndSaysSo() throws Exception {
        Preference.addDataBase(context, StorageTest.place("Tokyo, Japan", 35.6762, 139.6503));
        // Stopping StandIn before launch makes the IP lookup fail; the app shows a toast and falls
        // back to the saved Tokyo.
        StandIn.stop();
        launch();
        assertTrue(StandIn.idleUntil(() -> "Detect current location failed.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(StandIn.idleUntil(() -> "Tokyo, Japan".equals(title())));
    }

    @Test
    public void offlineTheNetworkDialogLeadsToWifiSettingsAndBack() throws Exception {
        setOnline(false);
        launch();
        Intent settings = openSettingsFrom(R.string.network_not_found);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        setOnline(true);
        // Even a cancelled result retries once the network is back, reaching the IP-lookup place
        // and its forecast.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(StandIn.idleUntil(() -> "Hanoi,Vietnam".equals(title()) && text(R.id.tvTemperature).length() > 0));
    }

    @Test
    public void gpsOffPromptsForLocationSettingsAndFallsBackToTheIpLookup() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        setGps(false);
        launch();
        Intent settings = openSettingsFrom(R.string.title_gps_settings);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // Cancelling the location settings with GPS still off falls back to the IP lookup.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(StandIn.idleUntil(() -> "Hanoi,Vietnam".equals(title()) && text(R.id.tvTemperature).length() > 0));
    }
}
