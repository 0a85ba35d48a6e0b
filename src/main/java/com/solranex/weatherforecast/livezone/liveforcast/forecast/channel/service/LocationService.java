/*
 * Gets one fresh device location from the Play services fused provider, turns it into an address,
 * stores it, and announces the result by broadcast. A start command or a location-provider change
 * calls connectClient. onConnected asks for a single high-accuracy fix, and onLocationChanged
 * keeps it in lastLocation and calls startAddressFetch. That hands the fix to
 * FetchAddressIntentService, which replies to LocationResultReceiver. If that reply carries no
 * usable address, requestAddress asks the HTTP geocoder instead, and onRequestSuccess saves the
 * result. lastLocation and isFetchingAddress are shared by every step, and every outcome, success
 * or failure, ends in the same broadcast action.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.GeoPlace;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.address.AddressLocation;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.address.Components;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.address.CurrentLocation;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Address;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Geometry;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.ApiUrls;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.HttpRequester;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.RequestCallback;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.RequestType;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.PlaceStore;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class LocationService extends Service implements Response.ErrorListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, LocationSource.OnLocationChangedListener, RequestCallback {

    /**
     * Stays null when the availability check does not report SUCCESS or building throws.
     * connectClient tries to build it again before each connect.
     */
    private GoogleApiClient apiClient;
    /**
     * Most recent non-null fix. The fetch intent and both address paths read their coordinates
     * from it, and until the first fix arrives it is null.
     */
    protected Location lastLocation;
    /**
     * Set by startAddressFetch and cleared only in LocationResultReceiver.onReceiveResult. While
     * it is true, every onConnected starts the fetch again.
     */
    protected boolean isFetchingAddress = false;
    private Context context;
    /**
     * Built with a Handler created in onCreate, so onReceiveResult is delivered on the thread that
     * created the service.
     */
    private LocationResultReceiver resultReceiver;
    //When location service changes on device
    BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isGpsEnabled()) {
                connectClient();
            } else {
                fetchWithLastLocation();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before buildApiClient, because both buildApiClient and isGpsEnabled read
        // context.
        context = this;
        resultReceiver = new LocationResultReceiver(new Handler());
        buildApiClient();
        registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * Instantiate locationAPI
     */
    protected synchronized void buildApiClient() {
        try {
            // Any result other than SUCCESS leaves apiClient null and sends no broadcast. Only a
            // thrown exception broadcasts.
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            if (resultCode == ConnectionResult.SUCCESS) {
                apiClient = new GoogleApiClient.Builder(context)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
        } catch (Exception ex) {
            //Google API error -> notify listeners
            sendBroadcast(new Intent("com.droidteam.weather.location.service"));
        }
    }

    /***
     * Connect google play service for fetching location
     */
    private void connectClient() {
        // Dropping any live connection first means connect() always leads to a fresh onConnected,
        // and so to a new one-shot location request.
        disconnectClient();
        if (apiClient == null) {
            buildApiClient();
        }
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    /**
     * Disconnect client
     */
    private void disconnectClient() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every startService call reconnects, so each start asks for a new fix.
        connectClient();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is start-only, so binding returns no binder.
        return null;
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate. Without it the receiver would outlive the
        // service.
        unregisterReceiver(providerReceiver);
        disconnectClient();
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (context != null) {
            try {
                if (hasLocationPermission(context)) {
                    // setNumUpdates(1) makes this a one-shot request: after the first fix the
                    // listener gets no more updates. A later fix needs another connect.
                    LocationRequest mLocationRequest = LocationRequest.create();
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    mLocationRequest.setInterval(10 * 1000);        // 10 seconds, in milliseconds
                    mLocationRequest.setFastestInterval(1 * 1000);
                    mLocationRequest.setNumUpdates(1);
                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, mLocationRequest, this);
                } else {
                    // Without either permission no fix is requested. A pending fetch still resumes
                    // below, using whatever lastLocation holds.
                    DebugLog.loge("Location permission not granted");
                }
                //Resume an address fetch that is still pending
                if (isFetchingAddress) {
                    // Restarts a fetch that was started earlier but has not yet reported back
                    // through onReceiveResult.
                    startAddressFetch();
                }
            } catch (Exception e) {

            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        int checkFine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int checkCoarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Fine or coarse permission is enough; the fused provider answers with approximate
        // fixes under coarse permission alone.
        return checkFine == PackageManager.PERMISSION_GRANTED ||
                checkCoarse == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Handle Connection Suspended
     * For Google Api
     */
    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects at once. apiClient is non-null here because these callbacks are only attached
        // to a client that was built.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Listeners get the same broadcast as on success, so they stop waiting and read whatever
        // address is stored.
        disconnectClient();
        //Google API error -> notify listeners
        sendBroadcast(new Intent("com.droidteam.weather.location.service"));
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are ignored, so the previous lastLocation is kept.
        if (location != null) {
            lastLocation = location;
            startAddressFetch();
        }
    }

    /**
     * If client fails and address not fetched, get the cached location
     * The location may be old, but is better than nothing.
     */
    private void fetchWithLastLocation() {
        // Does nothing if no fix has ever been received.
        if (lastLocation != null) {
            startAddressFetch();
        }
    }

    /**
     * Check GPS is enabled
     */
    public boolean isGpsEnabled() {
        try {
            // Only the GPS provider is checked. If the lookup throws, the method falls through to
            // false.
            LocationManager lm = (LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Request address of the location by google api
     */
    private void requestAddress(double latitude, double longitude) {
        try {
            //Check network, then request api
            if (WeatherUtils.isNetworkAvailable(LocationService.this)) {
                HttpRequester httpRequester = new HttpRequester();
                String url = ApiUrls.geocodeLatLngUrl(latitude, longitude);
                // The reply comes back to onRequestSuccess or onRequestError tagged with
                // RequestType.ADDRESS_DETAILS, the only type those handlers act on.
                httpRequester.sendGetRequestCallback(url, "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // A Volley error is treated like any other failure and sends the shared broadcast.
        notifyLocationChanged();
    }

    @Override
    public void onRequestSuccess(RequestType requestType, String response, String tag) {
        if (requestType == RequestType.ADDRESS_DETAILS) {
            // A null or empty body returns without any broadcast.
            if (response != null && !response.isEmpty()) {
                CurrentLocation currentLocation = parseLocation(response);
                // If the JSON fails to parse, parseLocation returns null and control goes to the
                // no-address broadcast below. Only the first result is used.
                if (currentLocation != null && !currentLocation.getResults().isEmpty()) {
                    try {
                        String fullAddressName = ((AddressLocation) currentLocation.getResults().get(0)).getFormatted_address();
                        String addressName = fullAddressName;
                        String addressCity = formatAddress((AddressLocation) currentLocation.getResults().get(0));
                        // With the full-address setting off, the two-level region/country text
                        // replaces the full formatted address in the stored Address; the saved
                        // place keeps both.
                        if (!WeatherUtils.isFullAddressEnabled(context)) {
                            addressName = addressCity;
                        }
                        Address address = new Address();
                        // Coordinates come from lastLocation, not from the geocoder response, so
                        // the stored point is the device fix.
                        Geometry geometry = new Geometry(new com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Location(lastLocation.getLatitude(), lastLocation.getLongitude()));
                        address.setFormatted_address(addressName);
                        address.setGeometry(geometry);
                        // Overwrites the single stored address that other screens read under
                        // KEY_OBJECT_ADDRESS.
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);

                        Intent intent = new Intent("com.droidteam.weather.location.service");
                        sendBroadcast(intent);
                        // refreshNotificationState already calls WeatherUtils.onLocationUpdated,
                        // so on this path that call runs twice.
                        refreshNotificationState();
                        WeatherUtils.onLocationUpdated(context);
                        //Create place with location and address
                        DecimalFormat df = new DecimalFormat("#.####");
                        GeoPlace geoPlace = new GeoPlace();
                        geoPlace.latitude = df.format(lastLocation.getLatitude());
                        geoPlace.longitude = df.format(lastLocation.getLongitude());
                        geoPlace.full_address_name = fullAddressName;
                        geoPlace.short_address_name = addressCity;
                        PlaceStore.savePlace(this, geoPlace);
                    } catch (Exception ex) {

                    }
                } else {
                    //No address found -> notify listeners
                    Intent intent = new Intent("com.droidteam.weather.location.service");
                    sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Format address to 2 level
     */
    private String formatAddress(AddressLocation addressFormatted) {
        // Null input returns the empty string.
        String strAddress = "";
        if (addressFormatted != null) {
            try {
                StringBuilder builder = new StringBuilder();
                ArrayList<Components> address_components = addressFormatted.address_components;
                // Components are read in list order. The first-level region name is appended as
                // is, and the country is prefixed with ", ". So region "Ontario" followed by
                // country "Canada" gives "Ontario, Canada", and a list with neither gives "".
                for (int i = 0; i < address_components.size(); i++) {
                    if (address_components.get(i).types.contains("administrative_area_level_1")) {
                        builder.append(address_components.get(i).long_name);
                    }

                    if (address_components.get(i).types.contains("country")) {
                        builder.append(", ").append(address_components.get(i).long_name);
                    }
                }
                strAddress = builder.toString().trim();
            } catch (Exception ex) {
                DebugLog.loge(ex);
                // If walking the components throws, for example because the component list is
                // null, the full formatted address is used instead.
                strAddress = addressFormatted.getFormatted_address();
            }
        }
        return strAddress;
    }


    @Override
    public void onRequestError(RequestType requestType, int code, String tag) {
        if (requestType == RequestType.ADDRESS_DETAILS) {
            // Only address-lookup errors are announced, and they use the same action as success.
            notifyLocationChanged();
        }
    }

    /*
    When location is error
     */
    private void notifyLocationChanged() {
        // Sends the same action used for success, so receivers must check the stored address to
        // tell the outcomes apart.
        Intent intent = new Intent("com.droidteam.weather.location.service");
        sendBroadcast(intent);
    }

    private CurrentLocation parseLocation(String response) {
        CurrentLocation currentLocation = null;
        try {
            Gson gson = new Gson();
            // Parses in two steps, text to JsonObject and then to CurrentLocation. Malformed JSON
            // leaves the result null.
            JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
            Type listType = new TypeToken<CurrentLocation>() {
            }.getType();
            currentLocation = gson.fromJson(jsonObject, listType);
        } catch (Exception ex) {

        }
        return currentLocation;
    }

    /**
     * Fetch address with receiver
     */
    public void startAddressFetch() {
        // The flag is set before the intent service starts, so a reconnect that happens meanwhile
        // repeats the fetch.
        isFetchingAddress = true;
        startFetchService();
    }

    /**
     * Start Service for FetchAddress
     */
    protected void startFetchService() {
        try {
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            // The receiver and lastLocation travel as extras, and FetchAddressIntentService
            // answers through onReceiveResult.
            intent.putExtra("com.solranex.weatherforecast.livezone.liveforcast.RECEIVER", resultReceiver);
            intent.putExtra("com.solranex.weatherforecast.livezone.liveforcast.LOCATION_DATA_EXTRA", lastLocation);
            context.startService(intent);
        } catch (Exception ex) {

        }
    }

    /**
     * Save Location and Start Service
     */
    class LocationResultReceiver extends ResultReceiver {
        public LocationResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Cleared before anything else, whatever the outcome, so a later onConnected will not
            // repeat this fetch.
            isFetchingAddress = false;
            String address_location = resultData.getString("com.solranex.weatherforecast.livezone.liveforcast.RESULT_DATA_KEY");
            // Without a fix there are no coordinates for saving or geocoding, so the result is
            // dropped silently.
            if (lastLocation != null) {
                //Check address is correct
                if (resultCode == 0) {
                    if (address_location != null && !address_location.isEmpty()) {
                        Address address = new Address();
                        address.setFormatted_address(address_location);
                        address.setGeometry(new Geometry(new com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Location(lastLocation.getLatitude(), lastLocation.getLongitude())));
                        // Unlike onRequestSuccess, this path saves no GeoPlace and ignores the
                        // full-address setting.
                        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
                        Intent intent = new Intent("com.droidteam.weather.location.service");
                        sendBroadcast(intent);
                        refreshNotificationState();
                    } else {
                        //Request address using google api
                        requestAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                    }
                } else {
                    // Address fetch failed -> request address using google api
                    DebugLog.loge("ERROR: " + address_location);
                    requestAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
            }
        }
    }

    /***
     * Refresh the ongoing notification if it is enabled
     */

    public void refreshNotificationState() {
        // Always reports the update, but reschedules the alarm only when the ongoing-notification
        // preference is on.
        WeatherUtils.onLocationUpdated(this);
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            scheduleNotificationAlarm();
        }
    }

    private void scheduleNotificationAlarm() {
        Intent intent = new Intent(this, NotificationService.class);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for
        // NotificationService, so repeated calls keep one alarm instead of stacking them.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // The first trigger is now, then every half hour, waking the device. On newer Android
        // versions setRepeating is inexact.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
        //Refresh notification
        startService(new Intent(this, NotificationService.class));
    }
}
