/*
 * Shows the weather for one saved address: current conditions, an hourly list with a temperature
 * line chart, a daily list with range bars, and a radar area, or an ad page instead when the
 * address is flagged as an ad slot. showAddress is the entry point: it shows weather cached under
 * the address coordinates and calls loadWeather when that cache is missing or older than 30
 * minutes. loadWeather either reuses a cache under 15 minutes old or asks WeatherRequester, whose
 * results come back through onRequestSuccess and onRequestError. updateUI renders an entity and
 * stores the entity, offset, current conditions, today and the hourly and daily lists in fields,
 * which the unit and time-format callbacks and the click handlers read later. bindViews must run,
 * as onCreateView does, before any of these, since they all use its view fields; values are
 * treated as Fahrenheit, mph and inches and converted on display.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.fragments;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.android.volley.VolleyError;
import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.MainActivity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.adapter.HourlyListAdapter;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.DateUtils;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.ShareHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.AdsHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.adapter.ChartAdapter;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.adapter.DailyAdapter;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.custom.DegreeValueFormatter;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.WeatherRequester;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.RequestType;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.WeatherClickListener;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.ClickHandler;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.ItemTouchListener;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.ForecastType;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.ApplicationModules;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.Preference;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.BarChartItem;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Address;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.Currently;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.DataDay;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.DataHour;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.WeatherEntity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Acts as its own swipe refresh listener and as the click listener for the "more" buttons and
 * radar views, and is passed to the hourly and daily adapters as their click and touch handler.
 * mainActivity, the unit and time-format checks and the super versions of the request callbacks
 * are inherited.
 */
public class WeatherHomeFragment extends BaseWeatherFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        WeatherClickListener,
        ClickHandler,
        ItemTouchListener
{
    private View rootView;
    private ScrollView weatherScroll;
    /**
     * Kept so that updateUI can remove the previous scroll listener before adding a new one; it is
     * null until the first update. The listener added in bindViews is not held here.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private ScrollView adsScroll;

    private TextView dateText;
    private TextView hourText;
    private TextView timeTypeText;
    private TextView temperatureText;
    private TextView tempUnitText;
    private TextView maxTempText;
    private TextView minTempText;
    private TextView windSpeedText;
    private TextView windUnitText;
    private TextView windText;
    private TextView summaryText;
    private TextView humidityText;
    private TextView precipText;
    private TextView apparentTempText;
    private TextView sunriseText;
    private TextView dewPointText;
    private TextView cloudCoverText;
    private TextView pressureText;
    private TextView sunsetText;
    private ImageView weatherIcon;

    private ImageView precipIcon, shareButton, rateButton;
    private RecyclerView hourlyRecycler;
    private RecyclerView dailyRecycler;
    private RecyclerView chartRecycler;

    private RelativeLayout adsLayout;
    private LinearLayout weatherLayout;
    private SwipeRefreshLayout swipeRefresh;

    private ProgressBar radarProgress;
    private WebView radarWebView;

    private ImageView fakeRadarMap;
    private TextView radarOverlay;
    private ImageView radarButton;
    private LineChart hourlyChart;

    private HourlyListAdapter hourlyAdapter;
    private DailyAdapter dailyAdapter;

    /**
     * Time zone name from the last entity shown; it stays null until updateUI runs, and
     * onTimeFormatChanged uses that as its "nothing shown yet" test.
     */
    private String timeZone;
    private WeatherEntity weatherEntity;
    private WeatherRequester weatherRequest;
    /**
     * Offset from GMT in milliseconds, derived in updateUI from the entity's offset in hours and
     * passed to every time formatter and to the detail screens.
     */
    private int timezoneOffset = 0;
    /**
     * Set by showAddress; while true, updateUI also writes each entity it is given to shared
     * preferences.
     */
    private boolean shouldSaveWeather;

    private boolean stopped = false;
    private boolean dataLoaded;
    /**
     * The timeout runnable acts only while this is true, and onStop resets it to false.
     */
    private boolean radarLoading = false;

    private LinearLayout nativeAdLayout;
    private LinearLayout bottomAdLayout;
    private LinearLayout nativeHomeAdLayout;
    private LinearLayout adsTwoLayout;
    private LinearLayout locationLayout;
    private LinearLayout bottomNativeAdLayout;

    /**
     * These start as empty objects, so the unit-change callbacks have something to read before the
     * first updateUI replaces them.
     */
    private Address address = new Address();
    private Currently currently = new Currently();
    private DataDay today = new DataDay();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private ArrayList<DataDay> dailyData = new ArrayList<>();

    // Gives up on the radar page and shows the static map instead
    private Runnable radarTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only while the radar page is still loading and data is not flagged as loaded;
            // it clears radarLoading first, so a second run does nothing.
            if (!dataLoaded && radarLoading && radarWebView != null) {
                radarLoading = false;
                radarWebView.stopLoading();
                radarWebView.destroy();
                radarWebView.clearCache(true);
                fakeRadarMap.setVisibility(View.VISIBLE);
                radarProgress.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The address is stored as a Serializable and read back in onCreateView, so Address must stay
     * serializable for the fragment to be rebuilt from its arguments.
     */
    public static WeatherHomeFragment newInstance(Address address, boolean load) {
        WeatherHomeFragment fragment = new WeatherHomeFragment();
        Bundle args = new Bundle();
        args.putBoolean("Load", load);
        args.putSerializable("Address", address);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Binds the views and reads the address, but loads nothing; weather appears only once
     * showAddress is called.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Must come first: every later step, and every other method, uses the view fields it sets.
        bindViews();
        // The add-location view is hidden once more than three addresses are saved: four saved
        // gives GONE, three gives VISIBLE, and a null list shows it.
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
            mainActivity.getAddLocationView().setVisibility(View.GONE);
        } else {
            mainActivity.getAddLocationView().setVisibility(View.VISIBLE);
        }
        // Assumes the fragment was made by newInstance; without arguments getArguments returns
        // null and this line throws.
        address = (Address) getArguments().getSerializable("Address");
        // The requester reports back through this fragment's onRequestSuccess and onRequestError.
        weatherRequest = new WeatherRequester(this);

        return rootView;
    }

    /**
     * Switches the fragment to the given address and decides whether to show an ad page, cached
     * weather, or fresh weather. saveWeather is kept for updateUI, which saves each entity it
     * shows while the flag is set.
     */
    public void showAddress(Address address, boolean saveWeather) {
        this.address = address;
        this.shouldSaveWeather = saveWeather;
        boolean adsAddress = address.isAdView();

        assert (mainActivity != null);
        // Same add-location rule as onCreateView, rechecked because the saved list may have
        // changed since the view was created.
        if (Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3) {
            mainActivity.getAddLocationView().setVisibility(View.GONE);
        } else {
            mainActivity.getAddLocationView().setVisibility(View.VISIBLE);
        }

        // A current-location entry with no formatted text gets the localized "current location"
        // label, so the title and later logs have a name.
        if ((address.getFormatted_address() == null || address.getFormatted_address().isEmpty()) && address.isCurrentAddress) {
            address.setFormatted_address(getString(R.string.txt_current_location));
        }

        mainActivity.setTitle(address.getFormatted_address());

        // Ad slots hide the weather layout; each of the two ad containers is shown or collapsed
        // according to its ForecastType flag.
        if (adsAddress) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            setLayoutVisibility(adsTwoLayout, ForecastType.adsTwoVisible);
            setLayoutVisibility(nativeHomeAdLayout, ForecastType.nativeHomeVisible);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
        } else {

            weatherLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);

            weatherScroll.fullScroll(ScrollView.FOCUS_UP);

            if (address != null && address.getGeometry() != null) {
                String latitude = String.valueOf(address.getGeometry().getLocation().getLat());
                String longitude = String.valueOf(address.getGeometry().getLocation().getLng());
                // The cache is keyed by the coordinates as strings; onRequestSuccess saves under
                // keys built the same way, so both must format coordinates identically.
                WeatherEntity weatherData = ApplicationModules.getInstants().getWeatherData(getContext(), latitude, longitude);
                if (weatherData != null) {
                    // The header background is set from the cached icon right away, before
                    // deciding whether to refresh.
                    mainActivity.setHeaderImage(WeatherUtils.getBackgroundResource(weatherData.getCurrently().getIcon()));

                    // 1800000 ms is 30 minutes. For data saved 40 minutes ago, 2400000 > 1800000,
                    // so a reload starts and the stale data is still shown below while the request
                    // runs. loadWeather's own 15-minute test then also finds the entry stale.
                    if ((System.currentTimeMillis() - weatherData.getUpdatedTime()) > 1800000L) {
                        loadWeather();
                    }

                    updateUI(weatherData);
                } else {
                    // No cache for these coordinates, so the screen stays as it is until
                    // loadWeather's request succeeds or fails.
                    loadWeather();
                }
            }
        }

    }

    /**
     * Fills the ad containers: an ad page gets a native ad and a banner and is scrolled to its
     * top, while a weather page gets one banner in the bottom container.
     */
    public void updateAdLayout() {
        if (address.isAdView()) {
            weatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            AdsHelper.addAdView(this.nativeHomeAdLayout, ForecastType.nativeHomeAdView);
            AdsHelper.addAdView(this.adsTwoLayout, ForecastType.bannerAdView);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
        } else {
            AdsHelper.addAdView(this.bottomAdLayout, ForecastType.bannerAdView);
        }
    }


    /**
     * GONE rather than INVISIBLE, so a hidden ad container takes no space in the page.
     */
    private void setLayoutVisibility(LinearLayout linearLayout, boolean isShow) {
        if (isShow) linearLayout.setVisibility(View.VISIBLE);
        else linearLayout.setVisibility(View.GONE);
    }

    /**
     * Loads weather for the current address, from the cache when it is fresh and from the network
     * otherwise. Every path except the network request stops the swipe spinner here; on that path
     * the request callbacks stop it.
     */
    private void loadWeather() {

        // Without coordinates there is nothing to ask for, so the method returns without touching
        // the spinner.
        if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) return;

        double longitude = address.getGeometry().getLocation().getLng();
        double latitude = address.getGeometry().getLocation().getLat();

        DebugLog.loge("\nlatitude, longitude: " + latitude + "," + longitude);
        try {
            // Looked up again here, with double coordinates, because onRefresh reaches this method
            // without going through showAddress.
            WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(getContext(), latitude, longitude);
            // 900000 ms is 15 minutes. Data saved 10 minutes ago (600000 ms) is reused, and the UI
            // is redrawn from it only when nothing has been shown yet.
            if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 900000L) {
                DebugLog.loge("\nUse data in DB - Data updated: "
                        + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                if (this.weatherEntity == null)
                    updateUI(weatherEntity);
                swipeRefresh.setRefreshing(false);
                mainActivity.setRefreshEnabled(true);
            } else {
                if (WeatherUtils.isNetworkAvailable(getContext())) {
                    // The loading dialog is closed again by hideLoadingDialog in onRequestSuccess
                    // or onRequestError.
                    WeatherUtils.showLoadingDialog(getContext(), getContext().getString(R.string.alert_loading_data));
                    weatherRequest.requestWeather(latitude, longitude, 0);
                } else {
                    // Offline: falls back to the default header background and shows a network
                    // toast; the current content stays on screen.
                    mainActivity.setHeaderImage(R.drawable.bg1);
                    swipeRefresh.setRefreshing(false);
                    UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                }
            }

        } catch (Exception e) {
            // Any failure, such as a cache read error, is logged and only the spinner is stopped.
            DebugLog.loge(e);
            swipeRefresh.setRefreshing(false);
        }

    }

    /**
     * Turns the spinner on, then loads; loadWeather or the request callbacks turn it off.
     */
    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        loadWeather();

        mainActivity.setRefreshEnabled(true);
    }

    /**
     * Looks up every view once and wires the listeners. It must run after rootView is inflated,
     * and before showAddress, updateUI or any callback that uses these fields.
     */
    public void bindViews() {
        locationLayout = rootView.findViewById(R.id.ll_click_location);

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.openMyLocation();
            }
        });
        nativeHomeAdLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_home_page);
        adsTwoLayout = (LinearLayout) rootView.findViewById(R.id.ll_ads_two);
        nativeAdLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_adview);
        bottomAdLayout = (LinearLayout) rootView.findViewById(R.id.ll_AdView_Botton);
        bottomNativeAdLayout = (LinearLayout) rootView.findViewById(R.id.ll_native_adview_bottom);

        weatherLayout = rootView.findViewById(R.id.ll_home_weather);
        adsLayout = (RelativeLayout) rootView.findViewById(R.id.ll_adsview);

        // The weather layout starts visible; showAddress later swaps it for the ad layout when the
        // address is an ad slot.
        weatherLayout.setVisibility(View.VISIBLE);


        radarWebView = (WebView) rootView.findViewById(R.id.web_radar_address);
        fakeRadarMap = (ImageView) rootView.findViewById(R.id.iv_fake_radar_map);
        radarProgress = (ProgressBar) rootView.findViewById(R.id.progress_bar_radar);
        radarButton = (ImageView) rootView.findViewById(R.id.btn_radar_address);


        hourlyChart = (LineChart) rootView.findViewById(R.id.line_chart_hourly);
        chartRecycler = (RecyclerView) rootView.findViewById(R.id.rvChartDaily);

        radarOverlay = (TextView) rootView.findViewById(R.id.tv_overlay_web_radar);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.red_strip);
        weatherScroll = (ScrollView) rootView.findViewById(R.id.scrollWeather);
        adsScroll = (ScrollView) rootView.findViewById(R.id.scroll_page_ads);
        assert (mainActivity != null);

        // Current weather fields
        timeTypeText = (TextView) rootView.findViewById(R.id.tv_type_time);
        dateText = (TextView) rootView.findViewById(R.id.tvDate);
        hourText = (TextView) rootView.findViewById(R.id.tvHour);
        temperatureText = (TextView) rootView.findViewById(R.id.tvTemperature);
        tempUnitText = (TextView) rootView.findViewById(R.id.tvTypeTemperature);
        maxTempText = (TextView) rootView.findViewById(R.id.tvMaxTemperature);
        minTempText = (TextView) rootView.findViewById(R.id.tvMinTemperature);
        windSpeedText = (TextView) rootView.findViewById(R.id.tvWindSpeed);
        windText = (TextView) rootView.findViewById(R.id.tvWind);
        windUnitText = (TextView) rootView.findViewById(R.id.tvSpeed);
        summaryText = (TextView) rootView.findViewById(R.id.tvSummary);
        precipIcon = (ImageView) rootView.findViewById(R.id.ivPrecipType);

        rateButton = (ImageView) rootView.findViewById(R.id.iv_rate_home);
        shareButton = (ImageView) rootView.findViewById(R.id.iv_share_home);


        humidityText = (TextView) rootView.findViewById(R.id.tvHumidity);
        precipText = (TextView) rootView.findViewById(R.id.tvPrecipitation);
        apparentTempText = (TextView) rootView.findViewById(R.id.tvWillHome);
        sunriseText = (TextView) rootView.findViewById(R.id.tvSunrise);
        dewPointText = (TextView) rootView.findViewById(R.id.tvDewPoint);
        ((TextView) rootView.findViewById(R.id.lbDewPoint)).setText((getContext().getString(R.string.DewPoint)) + ":");

        cloudCoverText = (TextView) rootView.findViewById(R.id.tvCloudCover);
        pressureText = (TextView) rootView.findViewById(R.id.tvPressure);
        sunsetText = (TextView) rootView.findViewById(R.id.tvSunset);
        weatherIcon = (ImageView) rootView.findViewById(R.id.ivWeatherHome);


        // Hourly & Daily forecast cards
        dailyRecycler = (RecyclerView) rootView.findViewById(R.id.rvDay);
        hourlyRecycler = (RecyclerView) rootView.findViewById(R.id.rvHour);
        TextView moreHourText = (TextView) rootView.findViewById(R.id.llMoreHour);
        TextView moreDayText = (TextView) rootView.findViewById(R.id.llMoreDay);


        // The native and bottom ad containers and the radar progress bar start hidden.
        nativeAdLayout.setVisibility(View.GONE);
        bottomNativeAdLayout.setVisibility(View.GONE);
        bottomAdLayout.setVisibility(View.GONE);
        radarProgress.setVisibility(View.GONE);

        // A fully transparent background, so the web view shows what lies behind it until a page
        // draws.
        radarWebView.setBackgroundColor(0x00000000);
        // These clicks go to onClick, which switches on the view id.
        moreHourText.setOnClickListener(this);
        moreDayText.setOnClickListener(this);
        hourlyRecycler.setOnClickListener(this);
        dailyRecycler.setOnClickListener(this);
        radarButton.setOnClickListener(this);
        radarOverlay.setOnClickListener(this);

        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        adsScroll.fullScroll(ScrollView.FOCUS_UP);


        // On each touch the swipe layout may intercept again; returning false lets the scroll view
        // still handle the event. updateUI replaces this listener.
        weatherScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefresh.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // Pull-to-refresh works only at scroll position 0, so dragging down in the middle of the
        // page scrolls instead of refreshing. This anonymous listener stays registered, because
        // updateUI removes only the one it stores in scrollListener.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (weatherScroll.getScrollY() == 0) {
                    swipeRefresh.setEnabled(true);
                } else {
                    swipeRefresh.setEnabled(false);
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing is given the activity; rating below is given the context.
                ShareHelper.shareApp(getActivity());
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.rateApp(getContext());
            }
        });

    }


    /**
     * Sets the chart's side margins by time format: 16 dp each side in 12-hour mode and 7 dp in
     * 24-hour mode. The hourly items above it are 70 dp and 50 dp wide respectively (see
     * setupHourlyList). The cast needs the chart's parent to be a LinearLayout.
     */
    public void updateChartMargins(){
        LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) hourlyChart.getLayoutParams();
        if (is12HourFormat()){
            rlp.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
            rlp.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 16);
        } else {
            rlp.leftMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
            rlp.rightMargin = UtilsLib.convertDPtoPixel(getContext(), 7);
        }

        hourlyChart.setLayoutParams(rlp);
    }

    // Called when a request finishes successfully.
    @Override
    public void onRequestSuccess(RequestType requestType, String weatherString, String extra) {

        // Logged at error level so it shows in a default log filter; it dereferences address, so
        // address must be set.
        Log.e(getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
        WeatherUtils.hideLoadingDialog();

        swipeRefresh.setRefreshing(false);
        // Only weather responses are handled here; other request types go straight to the base
        // class.
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            weatherRequest.setWeatherLoading(false);
            // A response that fails to parse gives null: nothing is shown or saved, but the
            // loading flag and refresh state below are still reset.
            WeatherEntity tmpWeatherEntity = WeatherUtils.parseWeatherData(weatherString);
            if (tmpWeatherEntity != null) {
                // Stamping the current time makes the 15- and 30-minute freshness checks measure
                // from this download.
                tmpWeatherEntity.setAddressFormatted(address.getFormatted_address());
                tmpWeatherEntity.setUpdatedTime(System.currentTimeMillis());
                // Drawn before saving, so the screen updates even if the save fails.
                updateUI(tmpWeatherEntity);
                if (address != null) {
                    String latitude = String.valueOf(address.getGeometry().getLocation().getLat());
                    String longitude = String.valueOf(address.getGeometry().getLocation().getLng());

                    // Saved under the same string-coordinate key that showAddress reads.
                    ApplicationModules.getInstants().saveWeatherData(getContext(), latitude, longitude, tmpWeatherEntity);
                }
                WeatherUtils.notifyWeatherUpdated(getContext());
            }

            swipeRefresh.setRefreshing(false);
            mainActivity.setRefreshEnabled(true);

            if (!dataLoaded && !radarLoading) {
            }
        }

        // The base class gets the callback last, after this fragment has updated its own state.
        super.onRequestSuccess(requestType, weatherString, extra);
    }

    /**
     * Renders an entity into every field and list and stores the values that later callbacks
     * reuse. The daily list must have at least one entry, because today and the sunrise and sunset
     * times read index 0.
     */
    private void updateUI(WeatherEntity tmpWeatherEntity) {
        // Runs only when showAddress was called with saveWeather set; the entity is written under
        // this fixed key on every update.
        if (shouldSaveWeather) PreferenceHelper.saveObjectSPR(tmpWeatherEntity, "KEY_ADD_DATABASE_WEATHER", getContext());
        if (tmpWeatherEntity == null) return;

        DebugLog.loge("updateUI");
        // Save weatherEntity variable

        this.weatherEntity = tmpWeatherEntity;
        try {
            // The offset arrives as hours in text: "5.5" gives 5.5 × 3600000 = 19800000 ms, and
            // "-7" gives -25200000 ms. Text that is not a number leaves the previous offset in
            // place (0 at first).
            float gmtOffset = Float.parseFloat(tmpWeatherEntity.getOffset());
            timezoneOffset = (int) (gmtOffset * 60 * 60 * 1000);

        } catch (NumberFormatException e) {
        }

        // Both scroll views go back to the top, so new data is seen from its beginning.
        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        adsScroll.fullScroll(ScrollView.FOCUS_UP);

        currently = tmpWeatherEntity.getCurrently();
        timeZone = tmpWeatherEntity.getTimezone();

        // The entity's times are in seconds and the formatters take milliseconds, hence × 1000.
        // The date is the short weekday name plus a localized date.
        dateText.setText(DateUtils.formatTimeWithPatternLocalized(currently.getTime() * 1000,
                timezoneOffset, "EEE", getContext()) + " " + DateUtils.formatTimeLocalized(currently.getTime() * 1000,
                timezoneOffset, getContext()));

        // onDataUpdated, called below, overwrites this with the current clock time at the
        // location.
        hourText.setText(DateUtils.formatTimeWithPattern(currently.getTime() * 1000,
                timezoneOffset, "HH:mm"));

        summaryText.setText(WeatherUtils.getSummaryText(currently.getSummary(), getContext()));

        hourlyData = tmpWeatherEntity.getHourly().getData();
        dailyData = tmpWeatherEntity.getDaily().getData();
        // The first daily entry is treated as today; it supplies the min, max, sunrise and sunset
        // values.
        today = dailyData.get(0);
        // 24-hour mode uses "HH:mm". 12-hour mode uses "hh:mm a" with dots removed, so a locale
        // that prints "06:12 a.m." ends up showing "06:12 am".
        if (!is12HourFormat()) {
            sunriseText.setText(DateUtils.formatTimeWithPattern(
                    tmpWeatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000,
                    timezoneOffset, "HH:mm"));


            sunsetText.setText(DateUtils.formatTimeWithPattern(
                    tmpWeatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000,
                    timezoneOffset, "HH:mm"));
        } else {
            sunriseText.setText(DateUtils.formatTimeWithPattern(
                    tmpWeatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000,
                    timezoneOffset, "hh:mm a").replaceAll("\\.", ""));


            sunsetText.setText(DateUtils.formatTimeWithPattern(
                    tmpWeatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000,
                    timezoneOffset, "hh:mm a").replaceAll("\\.", ""));
        }

        // Sets the header clock and the AM/PM label from the current time and the new offset.
        onDataUpdated();


        // Source values are in Fahrenheit and converted only when Celsius is chosen.
        if (isFahrenheitTemperature()) {
            temperatureText.setText("" + Math.round(currently.getTemperature()));
            minTempText.setText("" + Math.round(today.getTemperatureMin()));
            maxTempText.setText("" + Math.round(today.getTemperatureMax()));
            tempUnitText.setText("F");
        } else {
            // Rounded Celsius values from 1 to 9 get a leading zero: 41°F is 5°C and shows "05".
            // 32°F is 0 and shows "0", and -3 shows "-3". The single & evaluates both sides, with
            // the same result as &&.
            boolean isSingleDigit = (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10
                    & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0);
            if (isSingleDigit) {
                temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            } else {
                temperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            }

            minTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())));
            maxTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())));
            tempUnitText.setText("C");
        }
        // Metric distance chooses between m/s and km/h from the wind preference; otherwise the mph
        // value is shown rounded.
        if (isKmDistance()) {
            if (WeatherUtils.isWindSpeedMetersPerSecond(getContext())) {
                windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.mphToMetersPerSecond(currently.getWindSpeed()))));
                windUnitText.setText(R.string.distance_mpers);
            } else {
                windSpeedText.setText("" + Math.round(WeatherUtils.mphToKmh(currently.getWindSpeed())));
                windUnitText.setText(R.string.distance_km);
            }
        } else {

            windSpeedText.setText("" + Math.round(currently.getWindSpeed()));
            windUnitText.setText(R.string.MPH);
        }

        // Cloud cover and humidity are fractions: 0.63 becomes "63%".
        cloudCoverText.setText(Math.round(currently.getCloudCover() * 100) + "%");
        weatherIcon.setImageResource(WeatherUtils.getWeatherIconResource(currently.getIcon()));
        humidityText.setText(Math.round(currently.getHumidity() * 100) + "%");

        if (WeatherUtils.isPressureMmHg(getContext())) {
            // The mmHg value is appended as WeatherUtils returns it, while the hPa value is
            // rounded to a whole number.
            pressureText.setText(WeatherUtils.hpaToMmHg(currently.getPressure()) + " " + getContext().getString(R.string.mmhg_str));
        } else {
            pressureText.setText(Math.round(currently.getPressure()) + " " + getContext().getString(R.string.hpa_str));
        }
        if (isFahrenheitTemperature()) {
            apparentTempText.setText("" + Math.round(currently.getApparentTemperature()));
            dewPointText.setText("" + Math.round(currently.getDewPoint()));
        } else {
            apparentTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())));
            dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
        }
        if (isKmDistance()) {
            // "#.######" keeps up to six decimals and drops trailing zeros: 0.5 shows "0.5" and
            // 0.0 shows "0". The inch branch prints the raw double, such as "0.02 in".
            DecimalFormat precipitationFormat = new DecimalFormat("#.######");
            precipText.setText(String.valueOf(precipitationFormat.format(WeatherUtils.inchToMillimeter(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.mm_str)));
        } else {
            //Inch
            precipText.setText(currently.getPrecipIntensity() + " in");
        }

        // Rebuilding the lists also redraws both charts: setupHourlyList starts the hourly chart
        // and setupDailyList the daily bars.
        setupHourlyList();
        setupDailyList();
        windText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), getContext()));
        precipIcon.setImageResource(WeatherUtils.getWeatherIconResource(currently.getIcon()));
        mainActivity.setHeaderImage(WeatherUtils.getBackgroundResource(currently.getIcon()));

        weatherScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefresh.requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        // This listener replaces the one from bindViews: a touch that starts in the scroll view
        // asks the swipe layout not to intercept, and returning false leaves scrolling to the
        // scroll view.
        weatherScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                swipeRefresh.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Each update replaces the scroll listener of the one before: pull-to-refresh is enabled
        // only when the view is scrolled to the top.
        weatherScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (weatherScroll.getScrollY() == 0) {
                    swipeRefresh.setEnabled(true);
                } else {
                    swipeRefresh.setEnabled(false);
                }
            }
        };
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

    }

    /**
     * Builds one range bar per day from the stored entity and hands the bars to the daily chart.
     * It does nothing without daily data.
     */
    public void setupDailyBars() {
        if (weatherEntity == null) return;
        if (weatherEntity.getDaily() == null ||
                weatherEntity.getDaily().getData().isEmpty()) return;

        ArrayList<BarChartItem> items = new ArrayList<>();

        int maxValue = 0;

        // Create weather items for bars
        for (DataDay dayForecast : weatherEntity.getDaily().getData()) {

            double highTemp = dayForecast.getTemperatureMax();
            double lowTemp = dayForecast.getTemperatureMin();

            if (!isFahrenheitTemperature()) {
                highTemp = WeatherUtils.fahrenheitToCelsius(dayForecast.getTemperatureMax());
                lowTemp = WeatherUtils.fahrenheitToCelsius(dayForecast.getTemperatureMin());
            }

            // The bar length is the day's spread, cut to an int: a high of 80.6 and a low of 61.2
            // give 19.4, so 19. In Celsius, 27.0 and 16.2 give 10.
            int barVal = (int) Math.abs(highTemp - lowTemp);
            if (maxValue < barVal) {
                maxValue = barVal;
            }

            // The low and high labels are cut toward zero, so -2.7 becomes -2 and 16.9 becomes 16.
            items.add(new BarChartItem(barVal, (int) lowTemp, (int) highTemp));
        }

        //re-adjust the bar values so fits in the progress bar
        for (int i = 0; i < items.size(); i++) {
            items.get(i).progressMax = maxValue;
        }

        setupDailyChart(items);
    }

    /**
     * On API 24 and up the list is given a minimum width of 56 dp per day from dailyData, which
     * updateUI filled from the same entity as the bars: 8 days give 448 dp.
     */
    public void setupDailyChart(ArrayList<BarChartItem> items) {
        ChartAdapter adapter = new ChartAdapter(getContext(), items);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        chartRecycler.setLayoutManager(horizontalLayoutManager);
        chartRecycler.setItemAnimator(new DefaultItemAnimator());
        chartRecycler.setAdapter(adapter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            chartRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
        }
    }

    /**
     * Builds the temperature list on an IO thread and delivers it on the main thread, where
     * showHourlyChart can touch the chart views.
     */
    public void loadHourlyChart() {
        Observable<ArrayList<Integer>> observable = createTemperatureObservable();

        observable.subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(createTemperatureObserver());
    }

    // Setup chart range for temperature;
    private void setChartYRange(ArrayList<Integer> data, YAxis yAxis){
        // Sorting a copy leaves the caller's list, and so the chart order, unchanged.
        ArrayList<Integer> sortedData = new ArrayList<>(data);
        Collections.sort(sortedData);

        if (!sortedData.isEmpty()){
            // Headroom of 2 above the highest point and 5 below the lowest: temperatures from 12
            // to 20 give an axis from 7 to 22. An empty list leaves the axis as it was.
            yAxis.setAxisMaximum(sortedData.get(sortedData.size() - 1) + 2);
            yAxis.setAxisMinimum(sortedData.get(0) - 5);
        }
    }

    /**
     * Draws the hourly line chart. An empty list, which the observable emits when there is no
     * data, leaves the chart untouched.
     */
    public void showHourlyChart(ArrayList<Integer> data) {
        if (hourlyChart == null || data.isEmpty()) return;
        // The margins follow the current time format, so a format change followed by
        // setupHourlyList moves the chart to match the new item widths.
        updateChartMargins();
        hourlyChart.getDescription().setEnabled(false);
        hourlyChart.setDragEnabled(false);
        hourlyChart.setScaleEnabled(false);
        hourlyChart.setPinchZoom(false);
        // The chart is for display only: drag, zoom and touch are all off, so gestures pass to the
        // surrounding scroll views.
        hourlyChart.setTouchEnabled(false);
        hourlyChart.setDrawGridBackground(false);
        hourlyChart.setDragDecelerationEnabled(false);


        fillHourlyChart(data);

        hourlyChart.getLegend().setEnabled(false);

        XAxis xAxis = hourlyChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        // The x axis labels are transparent and the axis is then disabled, so only the line and
        // its value labels show.
        xAxis.setTextColor(Color.TRANSPARENT);
        hourlyChart.getXAxis().setEnabled(false);
    }

    /**
     * Plots one point per hour at x = index. An existing dataset is reused and refreshed, so a
     * redraw keeps the styling set when the chart was first filled.
     */
    public void fillHourlyChart(ArrayList<Integer> data) {
        YAxis leftAxis = hourlyChart.getAxisLeft();
        // The range is set before the entries, from the same list.
        setChartYRange(data, leftAxis);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setEnabled(false);
        YAxis rightAxis = hourlyChart.getAxisRight();
        rightAxis.setEnabled(false);

        ArrayList<Entry> values = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {
            int val = data.get(i);
            values.add(new Entry(i, val, null));
        }

        // The chart already has a dataset from an earlier update: only the values are swapped, and
        // both the data and the chart are told they changed.
        if (hourlyChart.getData() != null &&
                hourlyChart.getData().getDataSetCount() > 0) {
            LineDataSet dataSet = (LineDataSet) hourlyChart.getData().getDataSetByIndex(0);
            dataSet.setValues(values);
            hourlyChart.getData().notifyDataChanged();
            hourlyChart.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            LineDataSet dataSet = new LineDataSet(values, "");
            dataSet.setDrawCircles(false);
            dataSet.setDrawFilled(true);
            dataSet.setColor(Color.parseColor("#ead709"));
            dataSet.setLineWidth(2f);
            dataSet.setValueTextSize(14f);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueFormatter(new DegreeValueFormatter(getContext()));
            // On API 18 and up the area under the line uses the fade drawable; older versions get
            // a plain white fill.
            if (Build.VERSION.SDK_INT >= 18) {
                dataSet.setFillDrawable(ContextCompat.getDrawable(getContext(), R.drawable.fade_white));
            } else {
                dataSet.setFillColor(Color.WHITE);
            }

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet); // add the datasets

            // create a data object with the datasets
            LineData lineData = new LineData(dataSets);
            // Highlighting is off to match the touch settings above.
            lineData.setHighlightEnabled(false);
            // set data
            hourlyChart.setData(lineData);
        }

        // Forces a redraw whichever branch ran.
        hourlyChart.invalidate();
    }

    /**
     * Reads weatherEntity when subscribed, on the IO thread, so it uses whatever entity is stored
     * at that moment. It emits a single list, which is empty when there is no entity or no hourly
     * data.
     */
    public Observable<ArrayList<Integer>> createTemperatureObservable() {
        return Observable.create(new ObservableOnSubscribe<ArrayList<Integer>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<Integer>> emitter) {
                ArrayList<Integer> temperature = new ArrayList<>();
                if (weatherEntity == null || weatherEntity.getHourly().getData().isEmpty()) {
                    // Nothing to do if there is no hourly data
                } else {
                    for (DataHour hourForecast : weatherEntity.getHourly().getData()) {
                        // 71.6°F rounds to 72. In Celsius the converted value is rounded instead,
                        // so 71.6°F gives 22.
                        int temp = (int) Math.round(hourForecast.getTemperature());
                        temperature.add(isFahrenheitTemperature() ? temp : (int) Math.round(WeatherUtils.fahrenheitToCelsius(hourForecast.getTemperature())));
                    }
                }
                // Nothing is emitted once the subscriber has disposed.
                if (!emitter.isDisposed()) {
                    emitter.onNext(temperature);
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Only onNext acts; an error thrown while building the list reaches the empty onError, and the
     * chart stays as it was.
     */
    public Observer<ArrayList<Integer>> createTemperatureObserver() {
        return new Observer<ArrayList<Integer>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(ArrayList<Integer> temperatures) {
                updateTemperatures(temperatures);
            }

            @Override
            public void onError(Throwable e) {
            }

            public void updateTemperatures(ArrayList<Integer> temperatures) {
                showHourlyChart(temperatures);
            }
        };
    }


    /**
     * Rebuilds the hourly list from hourlyData with the current offset, units and time format, and
     * starts the hourly chart. Any failure is logged, so updateUI and the unit callbacks carry on.
     */
    public void setupHourlyList() {
        try {
            // The fragment is passed twice: as the item click handler and as the touch handler.
            hourlyAdapter = new HourlyListAdapter(getContext(), hourlyData,
                    timezoneOffset, isFahrenheitTemperature(), is12HourFormat(),
                    this, this);
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            hourlyRecycler.setLayoutManager(horizontalLayoutManager);
            hourlyRecycler.setItemAnimator(new DefaultItemAnimator());
            hourlyRecycler.setAdapter(hourlyAdapter);
            loadHourlyChart();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24 and up the minimum width is the hour count times 70 dp in 12-hour mode
                // or 50 dp in 24-hour mode: 24 hours give 1680 dp or 1200 dp.
                if (is12HourFormat())
                    hourlyRecycler.setMinimumWidth(hourlyData.size() * UtilsLib.convertDPtoPixel(getContext(), 70));
                else
                    hourlyRecycler.setMinimumWidth(hourlyData.size() * UtilsLib.convertDPtoPixel(getContext(), 50));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        try {
            HorizontalScrollView scrollView24 = (HorizontalScrollView) rootView.findViewById(R.id.scroll_view24_hour);
            // In right-to-left layouts the 24-hour scroller is moved to its right edge, the start
            // side in RTL, after a 100 ms delay; any failure there is ignored.
            if (isRtl()){
                scrollView24.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView24.fullScroll(View.FOCUS_RIGHT);

                        }catch (Exception ignored){
                            
                        }
                    }
                }, 100);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Reads the layout direction of the current configuration, so it follows the device language.
     */
    public boolean isRtl(){
        return getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Rebuilds the daily list and its bars. The adapter gets the time zone name rather than the
     * millisecond offset that the hourly list uses.
     */
    public void setupDailyList() {
        try {
            dailyAdapter = new DailyAdapter(getContext(), dailyData, timeZone, this);
            LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            dailyRecycler.setLayoutManager(horizontalLayoutManager);
            dailyRecycler.setItemAnimator(new DefaultItemAnimator());
            dailyRecycler.setAdapter(dailyAdapter);
            setupDailyBars();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Same width rule as setupDailyChart: 56 dp per day.
                dailyRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getContext(), 56));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        try {
            HorizontalScrollView scrollView7 = (HorizontalScrollView) rootView.findViewById(R.id.scroll_view7_day);
            // Same RTL handling as the hourly list, for the 7-day scroller.
            if (isRtl()){
                scrollView7.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scrollView7.fullScroll(View.FOCUS_RIGHT);

                        }catch (Exception ignored){

                        }
                    }
                }, 100);
            }
        } catch (Exception ignored) {

        }
    }


    /**
     * Redraws every temperature field from the stored current conditions and today, using the same
     * rules as updateUI, including the leading zero for 1 to 9°C. It then rebuilds both lists so
     * their items and charts follow the new unit. Before any update it reads the empty default
     * objects.
     */
    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        if (isFahrenheitTemperature()) {
            apparentTempText.setText("" + Math.round(currently.getApparentTemperature()));
            dewPointText.setText("" + Math.round(currently.getDewPoint()));
            temperatureText.setText("" + Math.round(currently.getTemperature()));
            minTempText.setText("" + Math.round(today.getTemperatureMin()));
            maxTempText.setText("" + Math.round(today.getTemperatureMax()));
            tempUnitText.setText("F");
        } else {
            apparentTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())));
            dewPointText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint())));
            minTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMin())));
            maxTempText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(today.getTemperatureMax())));
            tempUnitText.setText("C");
            boolean isSingleDigit = (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10
                    & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0);
            if (isSingleDigit) {
                temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            } else {
                temperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            }
        }
        setupHourlyList();
        setupDailyList();
    }

    /**
     * Redraws precipitation and wind from the stored current conditions, with the same conversions
     * as updateUI; pressure is not changed here.
     */
    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        if (isKmDistance()) {
            DecimalFormat precipitationFormat = new DecimalFormat("#.######");
            precipText.setText(String.valueOf(precipitationFormat.format(WeatherUtils.inchToMillimeter(currently.getPrecipIntensity())) + " " + getContext().getString(R.string.mm_str)));
            if (WeatherUtils.isWindSpeedMetersPerSecond(getContext())) {
                windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.mphToMetersPerSecond(currently.getWindSpeed()))));
                windUnitText.setText(R.string.distance_mpers);
            } else {
                windSpeedText.setText(String.valueOf(Math.round(WeatherUtils.mphToKmh(currently.getWindSpeed()))));
                windUnitText.setText(R.string.distance_km);
            }
        } else {
            //Inch
            precipText.setText(currently.getPrecipIntensity() + " in");
            windSpeedText.setText(String.valueOf(Math.round(currently.getWindSpeed())));
            windUnitText.setText(R.string.MPH);
        }
    }

    /**
     * Redraws sunrise and sunset, the header clock and the hourly list for the new 12- or 24-hour
     * format. The daily list is not rebuilt.
     */
    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // timeZone is set only by updateUI, so null means no entity has been shown, and
        // weatherEntity would be null below.
        if (timeZone == null) return;
        // Refresh the fields that depend on the time format
        if (!is12HourFormat()) {
            sunriseText.setText(DateUtils.formatTimeWithPattern(
                    weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000,
                    timezoneOffset, "HH:mm"));
            sunsetText.setText(DateUtils.formatTimeWithPattern(
                    weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000,
                    timezoneOffset, "HH:mm"));
        } else {
            sunriseText.setText(DateUtils.formatTimeWithPattern(
                    weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000,
                    timezoneOffset, "hh:mm a").replaceAll("\\.", ""));
            sunsetText.setText(DateUtils.formatTimeWithPattern(
                    weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000,
                    timezoneOffset, "hh:mm a").replaceAll("\\.", ""));
        }
        onDataUpdated();
        // The hourly items and chart margins differ by time format (70 dp or 50 dp per hour, 16 dp
        // or 7 dp margins), so the list is rebuilt.
        setupHourlyList();
    }

    // Called when a request fails.
    @Override
    public void onRequestError(RequestType requestType, int status, String message) {
        // The dialog and the spinner are cleared for every request type.
        WeatherUtils.hideLoadingDialog();
        swipeRefresh.setRefreshing(false);
        // Dereferences address, so address must be set whenever a request can fail.
        Log.e(getClass().getSimpleName(), "onError: " + address.getFormatted_address());
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            weatherRequest.setWeatherLoading(false);
            mainActivity.setRefreshEnabled(true);
            // Status -101 keeps the current header background; any other status switches to the
            // default one.
            if (status != -101) {
                mainActivity.setHeaderImage(R.drawable.bg1);
            }
            swipeRefresh.setRefreshing(false);
            // The message must not be null; an empty one shows no toast.
            if (!message.isEmpty()) {
                showToast(message);
            }
        }

        // As in onRequestSuccess, the base class is called last.
        super.onRequestError(requestType, status, message);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        super.onErrorResponse(volleyError);
        mainActivity.setHeaderImage(R.drawable.bg1);
        swipeRefresh.setRefreshing(false);
    }


    @Override
    public void onClick(View view) {
        // Routes clicks by view id. Both "more" buttons open a detail screen with a bundle holding
        // the list, the time zone, the millisecond offset and the address name, and lock the
        // navigation drawer closed while it shows.
        switch (view.getId()) {
            case R.id.llMoreHour:
                if (hourlyData.size() != 0) {
                    mainActivity.weatherFragment = new HourlyForecastFragment();
                    Bundle hourBundle = new Bundle();
                    // An ArrayList is Serializable, but the bundle also needs every DataHour to be
                    // serializable.
                    hourBundle.putSerializable("KEY_HOURLY", hourlyData);
                    hourBundle.putString("KEY_TIMEZONE", timeZone);
                    hourBundle.putInt("KEY_OFFSET", timezoneOffset);
                    hourBundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.weatherFragment.setArguments(hourBundle);
                    // drawerLayout is a static field on NavigationDrawerFragment, so it must
                    // already be set when this runs.
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.weatherFragment, true);
                }
                break;
            case R.id.llMoreDay:
                // This guard tests the hourly list, even though the daily list is what gets passed
                // below.
                if (hourlyData.size() != 0) {
                    mainActivity.homeFragment = new DayListFragment();
                    Bundle dayBundle = new Bundle();
                    dayBundle.putSerializable("KEY_DAY", dailyData);
                    dayBundle.putString("KEY_TIMEZONE", timeZone);
                    dayBundle.putInt("KEY_OFFSET", timezoneOffset);
                    dayBundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.homeFragment.setArguments(dayBundle);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.homeFragment, true);
                }
                break;

            case R.id.btn_radar_address:
                // The radar opens only when the fragment is attached to a MainActivity; otherwise
                // the click does nothing.
                if (getContext() instanceof MainActivity)
                    ((MainActivity) getContext()).openRadar();
                break;


            case R.id.tv_overlay_web_radar:
                if (getContext() instanceof MainActivity)
                    ((MainActivity) getContext()).openRadar();
                break;
        }
    }

    /**
     * Stops the radar page only if it is still loading, then clears radarLoading. Any pending
     * timeout runnable then finds the flag false and does nothing.
     */
    @Override
    public void onStop() {
        if (radarWebView != null && radarLoading) {
            radarWebView.stopLoading();
            radarWebView.clearCache(true);
            radarWebView.destroy();
        }
        stopped = true;
        radarLoading = false;
        super.onStop();
    }

    /**
     * Called from the list adapters. A day or hour item opens the same screens as the "more"
     * buttons, without checking that the lists hold data; a long press is handled the same way as
     * a tap.
     */
    @Override
    public void handleClick(View v, boolean onLong) {
        switch (v.getId()) {
            case R.id.ll_day:
                mainActivity.homeFragment = new DayListFragment();
                Bundle dayBundle = new Bundle();
                dayBundle.putSerializable("KEY_DAY", dailyData);
                dayBundle.putString("KEY_TIMEZONE", timeZone);
                dayBundle.putInt("KEY_OFFSET", timezoneOffset);
                dayBundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.homeFragment.setArguments(dayBundle);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.homeFragment, true);
                break;
            case R.id.ll_hour:
                mainActivity.weatherFragment = new HourlyForecastFragment();
                Bundle hourBundle = new Bundle();
                hourBundle.putSerializable("KEY_HOURLY", hourlyData);
                hourBundle.putString("KEY_TIMEZONE", timeZone);
                hourBundle.putInt("KEY_OFFSET", timezoneOffset);
                hourBundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                mainActivity.weatherFragment.setArguments(hourBundle);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mainActivity.showFragment(mainActivity.weatherFragment, true);
                break;
        }
    }

    /**
     * A day-of-week row opens the hourly screen for that day, using the day's timestamp from the
     * stored entity. A pos beyond the daily list, or missing coordinates, throws and is logged.
     */
    @Override
    public void onItemClick(View v, int pos, boolean onLong) {
        switch (v.getId()) {
            case R.id.rl_day_of_week:
                try {
                    if (weatherEntity != null) {
                        String name = address.getFormatted_address();
                        double latitude = address.getGeometry().getLocation().getLat();
                        double longitude = address.getGeometry().getLocation().getLng();
                        long timestamp = weatherEntity.getDaily().getData().get(pos).getTime();

                        mainActivity.secondaryFragment = HourlyWeatherFragment.newInstance(name, timeZone, latitude, longitude, timestamp);
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        mainActivity.showFragment(mainActivity.secondaryFragment, true);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
                break;
        }
    }

    /**
     * Touching a day or hour item stops the activity's view pager from taking the gesture, so a
     * horizontal drag scrolls the list instead of changing page.
     */
    @Override
    public void onItemTouch(View v, int pos) {
        switch (v.getId()) {
            case R.id.ll_day:
                mainActivity.getViewPager().requestDisallowInterceptTouchEvent(true);
                break;
            case R.id.ll_hour:
                mainActivity.getViewPager().requestDisallowInterceptTouchEvent(true);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the current time at the location, the device clock shifted by timezoneOffset, rather
     * than the forecast's own time. In 12-hour mode the AM/PM marker goes in a separate label with
     * dots removed. Any failure leaves both labels as they were.
     */
    @Override
    public void onDataUpdated() {
        try {

            if (!is12HourFormat()) {
                hourText.setText(DateUtils.formatCurrentTimeWithPattern(timezoneOffset, "HH:mm"));
                timeTypeText.setVisibility(View.GONE);
            } else {
                hourText.setText(DateUtils.formatCurrentTimeWithPattern(timezoneOffset, "hh:mm"));
                timeTypeText.setText(DateUtils.formatCurrentTimeWithPattern(timezoneOffset, "a").replaceAll("\\.", ""));
                timeTypeText.setVisibility(View.VISIBLE);
            }

        } catch (Exception ignored) {
        }
    }

}
