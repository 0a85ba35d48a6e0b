/*
 * Shows the hourly forecast for one location and day. newInstance packs the address, time zone,
 * coordinates and time into arguments, and onCreate unpacks them; onCreateView inflates the list
 * only when an address was given, then sets up the views and toolbar and loads data. Loading first
 * tries the cached entity under hourlyKey and otherwise asks WeatherRequester. onRequestSuccess
 * parses the reply, displays it and saves it under the same key, so later loads for that place and
 * time come from the cache. showWeather converts the offset, adds the date to the title once and
 * rebuilds the list adapter.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.adapter.ForecastListAdapter;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.ApplicationModules;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.DataHour;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.WeatherEntity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.RequestType;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.WeatherRequester;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.AdsHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.DateUtils;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.ForecastType;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that shows the hourly forecast for a single location.
 */

public class HourlyWeatherFragment extends BaseWeatherFragment {
    private String addressName;
    private String timeZone;
    private double latitude;
    private double longitude;
    /**
     * This time is part of the cache key and is passed to the hourly request.
     */
    private long time;
    /**
     * This starts at 0 and keeps its last value whenever a later offset fails to parse.
     */
    private int timeOffset = 0;
    /**
     * This is created in onCreate only when the arguments carry address_name, which is the same
     * condition under which onCreateView goes on to load data.
     */
    private WeatherRequester weatherRequest;

    private View rootView;
    private TextView addressText;
    private TextView hourlyTimeText;
    private ListView hourlyList;
    private LinearLayout bannerBottom;
    private View progressBar;
    private Toolbar toolbar;
    /**
     * This is the list handed to the adapter; it is refilled in place rather than replaced.
     */
    private ArrayList<Object> hourlyItems = new ArrayList<>();
    private ForecastListAdapter adapter;
    /**
     * This guard makes sure the date is added to the title only once, even if showWeather runs
     * again.
     */
    private boolean titleSet = false;

    public static HourlyWeatherFragment newInstance(String formattedAddress,
                                                    String timeZone, double latitude, double longitude, long time) {
        Bundle args = new Bundle();
        DebugLog.loge("address_name: " + formattedAddress);
        args.putString("address_name", formattedAddress);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);
        HourlyWeatherFragment fragment = new HourlyWeatherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            if (bundle.containsKey("address_name")) {
                this.addressName = bundle.getString("address_name");
                this.timeZone = bundle.getString("timeZone");
                this.latitude = bundle.getDouble("latitude");
                this.longitude = bundle.getDouble("longitude");
                this.time = bundle.getLong("time");
                this.weatherRequest = new WeatherRequester(this);
                DebugLog.loge("address_name: " + addressName);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // addressName is set only when the arguments held address_name. Otherwise the view comes
        // from the base Fragment implementation, which returns no view by default.
        if (this.addressName != null) {
            this.rootView = inflater.inflate(R.layout.fragment_list_hourly,
                    container, false);
            this.initViews();
            this.loadWeatherData();
            return rootView;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressText = (TextView) rootView.findViewById(R.id.tv_address_name);
        hourlyTimeText = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        hourlyList = (ListView) rootView.findViewById(R.id.lvHour);
        bannerBottom = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        showBannerAd();
        // The spinner is hidden again by the cache and offline branches of loadWeatherData, and on
        // the network path by onRequestSuccess or onRequestError.
        progressBar.setVisibility(View.VISIBLE);
        addressText.setText(this.addressName);
        // The plain title is shown first, and showWeather adds the date later. The casts below
        // assume getContext returns an AppCompatActivity; any other activity would throw
        // ClassCastException.
        hourlyTimeText.setText(this.getContext().getString(
                R.string.title_hourly_weather));

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar()
                .setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);
    }

    public void loadWeatherData() {
        // Cached hourly data for this place and time is preferred; the network is only used when
        // nothing is stored.
        WeatherEntity weatherObj = ApplicationModules.getInstants().getHourlyWeatherData(getContext(), hourlyKey());
        if (weatherObj != null) {
            progressBar.setVisibility(View.GONE);
            showWeather(weatherObj);
        } else {
            // When there is no cache and no network, a toast is shown and the list stays empty.
            if (!UtilsLib.isNetworkConnect(this.getContext())) {
                UtilsLib.showToast(this.getContext(), getContext().getString(R.string.network_not_found));
                progressBar.setVisibility(View.GONE);
            } else {
                weatherRequest.requestHourlyWeather(latitude, longitude, time);
            }
        }
    }

    /** The cache key of this place's hours on this day. */
    private String hourlyKey() {
        // For a time of 86400, the key is the lat/lng key followed by ",86400". The cache read in
        // loadWeatherData and the write in onRequestSuccess must both build the key here so they
        // match.
        return WeatherUtils.getLatLngKey(latitude, longitude) + "," + time;
    }

    public void showBannerAd() {
        AdsHelper.showBannerAd(bannerBottom, ForecastType.bannerAd);
    }

    /**
     * A null list is ignored and the previous items stay on screen; otherwise the contents are
     * replaced, not appended to.
     */
    private void updateHourlyItems(List<DataHour> list) {
        if (list != null) {
            this.hourlyItems.clear();
            this.hourlyItems.addAll(list);
        }
    }

    public void showWeather(WeatherEntity weatherObj) {
        if (weatherObj != null) {
            // For example, an offset of "5.5" becomes 5.5 × 3,600,000 = 19,800,000 ms. A
            // non-numeric string is swallowed.
            try {
                // offset is given in hours; convert to milliseconds
                timeOffset = (int) (Float.parseFloat(weatherObj.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
            }
            if (!titleSet) {
                // time is held in seconds, so it is multiplied by 1000 before being formatted with
                // the offset.
                hourlyTimeText.setText(this.getContext().getString(
                        R.string.title_hourly_weather)
                        + " "
                        + DateUtils.formatTimeLocalized(
                        time * 1000, timeOffset, getContext()));
                titleSet = true;
            }

            this.updateHourlyItems(weatherObj.getHourly().getData());
            // The time zone from the response replaces the one given in the arguments.
            this.timeZone = weatherObj.getTimezone();

            // A new adapter is built on every call, so the temperature, distance and clock flags
            // are read from preferences at that moment and a later showWeather picks up changed
            // settings.
            adapter = new ForecastListAdapter(this.getActivity(),
                    hourlyItems, null, weatherObj.getTimezone(),
                    timeOffset, ForecastType.hourly, this.isFahrenheitTemperature(),
                    this.isKmDistance(), this.is12HourFormat());
            hourlyList.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // An empty hourly list hides the list and switches the main activity's header to the
            // search-location image.
            if (hourlyItems.size() == 0) {
                hourlyList.setVisibility(View.GONE);
                mainActivity.setHeaderImage(R.drawable.bg_search_location);
            } else {
                hourlyList.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRequestSuccess(RequestType requestType, String requestContent, String address) {
        super.onRequestSuccess(requestType, requestContent, address);
        progressBar.setVisibility(View.GONE);
        // The spinner is hidden for every response type, but only hourly responses are processed.
        if (requestType.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            // The loading flag is cleared before parsing, so it is reset even when parsing yields
            // null or the display throws.
            this.weatherRequest.setWeatherLoading(false);
            WeatherEntity weatherObj = WeatherUtils.parseWeatherEntity(requestContent);
            if (weatherObj != null) {
                try {
                    // An entity without a currently block is neither shown nor cached. It is
                    // displayed before it is saved, so an exception while showing is logged and
                    // the entity is not stored.
                    if (weatherObj.getCurrently() != null) {
                        this.showWeather(weatherObj);
                        ApplicationModules.getInstants().saveHourlyWeatherData(getContext(), hourlyKey(), weatherObj);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }
    }

    @Override
    public void onRequestError(RequestType requestType, int errorStringId, String statusMsg) {
        super.onRequestError(requestType, errorStringId, statusMsg);
        // An error only hides the spinner; the list keeps whatever it showed before.
        progressBar.setVisibility(View.GONE);
    }
}
