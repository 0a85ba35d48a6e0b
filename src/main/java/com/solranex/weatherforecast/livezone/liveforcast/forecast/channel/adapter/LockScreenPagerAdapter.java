/*
 * Builds the two lock-screen pages shown by a Service's ViewPager. Page 0 holds the clock, current
 * conditions, unlock bar and an hourly strip; page 1 holds detailed conditions, sunrise and
 * sunset, and hourly and daily lists. The constructor parses the location's hour offset, registers
 * for minute ticks and the three refreshers, and creates a shared banner ad in
 * ForecastType.bannerAd, which the details page later places into its container. Units and time
 * format are read from preference strings each time a page is bound, and onTimeTick rewrites the
 * clock views captured while binding page 0. A settings dialog toggles the lock service and three
 * daily alarms, and its done button broadcasts an unlock action.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.adapter;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.Currently;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.DataDay;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.DataHour;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.WeatherEntity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service.AlarmService;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service.ServiceLockScreen;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.AdsHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.DateUtils;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.NotificationPermissionChecker;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.ClickHandler;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.ForecastType;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.ItemTouchListener;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.UnlockBar;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.UnlockHandler;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.listener.screenon.ScreenOnListener;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.listener.screenoff.ScreenOffListener;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.listener.timetick.TimeTickListener;
import com.google.android.gms.ads.AdListener;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Serves as the pager's adapter and as the listener for screen, time-tick and item-touch events.
 * Only the time-tick and item-touch callbacks do any work here.
 */
public class LockScreenPagerAdapter extends PagerAdapter implements ScreenOnListener, ScreenOffListener, TimeTickListener, ItemTouchListener {

    /**
     * Has no methods; an instance is passed to the constructor and kept in callback.
     */
    public interface Listener {

    }
    private WeatherEntity weather;
    private Context context;
    private Listener callback;
    private UnlockHandler unlockHandler;
    private String location;
    private ClickHandler clickHandler;
    private NotificationPermissionChecker notificationChecker;
    private ViewPager viewPager;
    /**
     * The forecast location's UTC offset in milliseconds. It stays 0 when weather is null or its
     * offset text is not a number, and it is handed to HourlyAdapter and DateUtils when sunrise
     * and sunset times are formatted.
     */
    private int utcOffsetMillis = 0;
    /**
     * Set only by bindBannerView, together with ampmText. Until page 0 has been bound both are
     * null and onTimeTick does nothing.
     */
    private TextView hourTimeText;
    private TextView ampmText;

    /**
     * Requires a Service context, because the receiver and dialogs below are created from it
     * rather than from an Activity. Offset example: "5.5" gives 5.5 × 3,600,000 = 19,800,000 ms
     * and "-3" gives -10,800,000 ms. Text that is not a number leaves the field at 0.
     */
    public LockScreenPagerAdapter(Service context, WeatherEntity weather, String location, ClickHandler clickHandler, Listener callback, UnlockHandler unlockHandler, NotificationPermissionChecker notificationChecker, ViewPager viewPager) {
        this.context = context;
        this.weather = weather;
        this.clickHandler = clickHandler;
        this.callback = callback;
        this.unlockHandler = unlockHandler;
        this.location = location;
        // The three refresher registrations are undone in destroyItem.
        ForecastType.temperatureRefresher.register(this);
        ForecastType.distanceRefresher.register(this);
        ForecastType.timeFormatRefresher.register(this);
        this.notificationChecker = notificationChecker;
        this.viewPager = viewPager;
        // The system broadcasts TIME_TICK once a minute, and it reaches only receivers registered
        // in code. Field initializers run before the constructor body, so timeTickReceiver is
        // already assigned here. The receiver stays registered until unregisterTimeTick is called.
        this.context.registerReceiver(timeTickReceiver, new IntentFilter("android.intent.action.TIME_TICK"));
        // Each construction replaces the static ForecastType.bannerAd with a new banner view.
        this.loadAd();
        if (weather != null) {
            try {
                // offset is given in hours
                utcOffsetMillis = (int) (Float.parseFloat(weather.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException ignored) {
            }
        }
    }
    /**
     * Registered without a Handler, so onReceive runs on the main thread and may touch the clock
     * TextViews directly.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onTimeTick();
        }
    };

    /**
     * Uses the device's current time, not utcOffsetMillis. Boolean.parseBoolean is true only for
     * the text "true" in any case, so a missing or other value selects 24-hour display. Example at
     * 14:05: 24-hour mode shows "14:05" and a blank marker; 12-hour mode shows "02:05" plus the
     * locale's PM marker.
     */
    @Override
    public void onTimeTick() {
        if (hourTimeText != null && ampmText != null) {
            try {
                String TimeFormat = PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context);
                boolean format12h = Boolean.parseBoolean(TimeFormat);
                if (!format12h) {
                    hourTimeText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    ampmText.setText("");
                } else {
                    String dateTime = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                    String amPM = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
                    hourTimeText.setText(dateTime);
                    ampmText.setText(amPM);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }
    /**
     * unregisterReceiver throws if the receiver is not registered; catching that makes a second
     * call harmless.
     */
    public void unregisterTimeTick() {
        try {
            this.context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
    /**
     * The screen-on, screen-off and dismiss callbacks are left empty.
     */
    @Override
    public void onScreenOn() {
    }

    @Override
    public void onScreenOff() {
    }

    @Override
    public void onDismiss() {
    }

    /**
     * Called back from the hourly lists, which receive this adapter.
     * ViewGroup.requestDisallowInterceptTouchEvent sets the flag on the pager itself and passes it
     * up to each parent. The rest of the gesture then scrolls the list instead of flipping pages,
     * and the framework clears the flag at the next down event.
     */
    @Override
    public void onItemTouch(View view, int viewType) {
        viewPager.requestDisallowInterceptTouchEvent(true);

    }

    /**
     * The listener reads the static field when it fires, so it shows or hides whichever banner is
     * stored there at that moment. Visibility starts out as AdsHelper left it and changes only on
     * load or failure.
     */
    private void loadAd() {
        ForecastType.bannerAd = AdsHelper.createBannerAd(context, new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                ForecastType.bannerAd.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ForecastType.bannerAd.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Always two pages: position 0 is the home page with the unlock bar, and position 1 is the
     * details page.
     */
    @Override
    public int getCount() {
        return 2;
    }

    /**
     * instantiateItem returns the page view itself as the key object, so identity comparison is
     * enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == ((View) o);
    }

    /**
     * Inflating with a null parent drops the layout root's own layout params, so the container
     * supplies defaults when the view is added. Each call binds a fresh view holder, so nothing
     * from an earlier instance of the page carries over.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Returned unchanged only for a position outside 0 and 1, which getCount rules out.
        View viewHome = new View(context);
        LayoutInflater viewer = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (position) {
            case 0 -> {
                viewHome = viewer.inflate(R.layout.fragment_lock_screen_banner, null);
                assert viewHome != null;
                container.addView(viewHome, 0);
                bindBannerView(viewHome, new LockScreenViewHolder());
            }

            case 1 -> {
                viewHome = viewer.inflate(R.layout.fragment_lock_screen_home, null);
                assert viewHome != null;
                container.addView(viewHome, 1);
                bindDetailsView(viewHome, new LockScreenViewHolder());

            }
        }
        return viewHome;
    }

    /**
     * Does nothing when weather is null, leaving the inflated layout as it is. Otherwise it
     * expects non-null daily and hourly blocks with at least one day, because of get(0). Unlike
     * bindBannerView, exceptions here are not caught.
     */
    private void bindDetailsView(View view, LockScreenViewHolder vh) {
        if (weather != null) {
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean is12h = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
            boolean isKm = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", context));
            vh.bannerAd = view.findViewById(R.id.ll_ads_banner_lock_screen);
            vh.topNativeAd = view.findViewById(R.id.ll_native_adview_lock_top);
            vh.bottomNativeAd = view.findViewById(R.id.ll_native_adview_lock_botton);
            // Moves the shared banner created by loadAd into this page's ad container.
            AdsHelper.showBannerAd(vh.bannerAd, ForecastType.bannerAd);
            if (ForecastType.bannerAd != null) {
                ForecastType.bannerAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickHandler.handleClick(view, true);
                    }
                });
            }
            vh.temperatureDetails = view.findViewById(R.id.tv_temperature_lock_details);
            vh.temperatureTypeDetails = view.findViewById(R.id.tv_type_temperature_details);
            vh.maxTemperatureDetails = view.findViewById(R.id.tv_temperature_max_lock_details);
            vh.minTemperatureDetails = view.findViewById(R.id.tv_temperature_min_lock_details);
            vh.windDetails = view.findViewById(R.id.tv_wind_details);
            vh.windSpeedDetails = view.findViewById(R.id.tv_wind_speed_details);
            vh.summaryDetails = view.findViewById(R.id.tv_summary_details);
            vh.precipIcon = view.findViewById(R.id.iv_precip_type_lock_details);
            vh.dayDetailsList = view.findViewById(R.id.rv_day_lock_details);
            vh.hourDetailsList = view.findViewById(R.id.rv_hour_lock_details);
            vh.lockTitle = view.findViewById(R.id.tv_name_lock);
            vh.humidityLock = view.findViewById(R.id.tvHumidityLock);
            vh.precipitationLock = view.findViewById(R.id.tvPrecipitationLock);
            vh.windChillLock = view.findViewById(R.id.tvWindChillLock);
            vh.sunriseLock = view.findViewById(R.id.tvSunriseLock);
            vh.dewPointLock = view.findViewById(R.id.tvDewPointLock);
            vh.cloudCoverLock = view.findViewById(R.id.tvCloudCoverLock);
            vh.pressureLock = view.findViewById(R.id.tvPressureLock);
            vh.sunsetLock = view.findViewById(R.id.tvSunsetLock);
            vh.weatherIcon = view.findViewById(R.id.iv_weather_details_lock);
            vh.shareButton = view.findViewById(R.id.iv_share_details_lock);
            vh.rateButton = view.findViewById(R.id.iv_rate_details_lock);
            Currently currently = weather.getCurrently();
            ArrayList<DataDay> dataDays = weather.getDaily().getData();
            ArrayList<DataHour> dataHours = weather.getHourly().getData();
            // The first daily entry supplies today's high, low, sunrise and sunset. tz is used
            // only by the day list, while the hour lists and sun times use utcOffsetMillis.
            DataDay today = weather.getDaily().getData().get(0);
            String tz = weather.getTimezone();
            vh.lockTitle.setText(location);
            // A TextView with marquee ellipsizing scrolls only while selected, so this lets a long
            // location name scroll if the layout asks for marquee.
            vh.lockTitle.setSelected(true);
            vh.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickHandler.handleClick(view, true);
                }
            });
            vh.rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickHandler.handleClick(view, true);
                }
            });
            // Cloud cover and humidity come as fractions and are shown as whole percents. For
            // example, 0.37 becomes "37 %".
            vh.cloudCoverLock.setText(Math.round(currently.getCloudCover() * 100) + " %");
            vh.precipIcon.setImageResource(WeatherUtils.getWeatherIcon(currently.getIcon()));
            vh.weatherIcon.setImageResource(WeatherUtils.getWeatherIcon(currently.getIcon()));
            vh.humidityLock.setText(Math.round(currently.getHumidity() * 100) + " %");
            // Pressure goes through WeatherUtils.toMmHg when the mmHg setting is on; otherwise the
            // raw value is rounded and given the hPa label, so 1013.4 shows as 1013.
            if (WeatherUtils.usesMmHg(context)) {
                vh.pressureLock.setText(WeatherUtils.toMmHg(currently.getPressure()) + " " + context.getString(R.string.mmhg_str));
            } else {
                vh.pressureLock.setText(Math.round(currently.getPressure()) + " " + context.getString(R.string.hpa_str));
            }
            vh.dewPointLock.setText(Math.round(currently.getDewPoint()) + "");
            vh.summaryDetails.setText(WeatherUtils.localizeSummary(currently.getSummary(), context));
            vh.windDetails.setText(WeatherUtils.localizeWindBearing(currently.getWindBearing(), context));
            // Sunrise and sunset are stored in seconds and multiplied by 1000 into milliseconds
            // before formatting with the location offset. For example, 3600 becomes 3,600,000. The
            // 12-hour pattern "hh:mm a" yields text such as "06:42 AM".
            if (!is12h) {
                vh.sunriseLock.setText(DateUtils.formatTimeWithPattern((weather.getDaily().getData().get(0).getSunriseTime()) * 1000L, utcOffsetMillis, "HH:mm"));
                vh.sunsetLock.setText(DateUtils.formatTimeWithPattern((weather.getDaily().getData().get(0).getSunsetTime()) * 1000L, utcOffsetMillis, "HH:mm"));
            } else {
                vh.sunriseLock.setText(DateUtils.formatTimeWithPattern((weather.getDaily().getData().get(0).getSunriseTime()) * 1000L, utcOffsetMillis, "hh:mm a"));
                vh.sunsetLock.setText(DateUtils.formatTimeWithPattern((weather.getDaily().getData().get(0).getSunsetTime()) * 1000L, utcOffsetMillis, "hh:mm a"));
            }
            // Raw values are treated as inches, mi/h and Fahrenheit: the imperial branches show
            // them unchanged, and the metric branches convert them through WeatherUtils.
            if (isKm) {
                // The pattern prints at most six fraction digits and no trailing zeros: 0.254
                // shows as "0.254" and 2.0 as "2".
                DecimalFormat df = new DecimalFormat("#.######");
                vh.precipitationLock.setText(df.format(WeatherUtils.toMillimeters(currently.getPrecipIntensity())) + " " + context.getString(R.string.mm_str));

                // Within metric mode a second setting chooses metres per second or kilometres per
                // hour for wind speed. The result is rounded to a whole number.
                if (WeatherUtils.usesMetersPerSecond(context)) {
                    vh.windSpeedDetails.setText(Math.round(WeatherUtils.toMetersPerSecond(currently.getWindSpeed())) + " " + context.getString(R.string.distance_mpers));
                } else {
                    vh.windSpeedDetails.setText(Math.round(WeatherUtils.toKilometersPerHour(currently.getWindSpeed())) + " " + context.getString(R.string.distance_km));
                }
            } else {
                vh.precipitationLock.setText(currently.getPrecipIntensity() + " in");
                vh.windSpeedDetails.setText(Math.round(currently.getWindSpeed()) + " mi/h");
            }
            // The Fahrenheit branch shows the raw values rounded. The wind-chill field shows the
            // apparent temperature.
            if (isFahrenheit) {
                vh.windChillLock.setText(Math.round(currently.getApparentTemperature()) + "");
                vh.temperatureTypeDetails.setText("f");
                vh.temperatureDetails.setText(Math.round(currently.getTemperature()) + "");
                vh.minTemperatureDetails.setText(Math.round(today.getTemperatureMin()) + "");
                vh.maxTemperatureDetails.setText(Math.round(today.getTemperatureMax()) + "");
            } else {
                // toCelsius converts each value before rounding; for example, 50 °F gives 10.
                vh.windChillLock.setText(Math.round(WeatherUtils.toCelsius(currently.getApparentTemperature())) + "");
                vh.temperatureTypeDetails.setText("c");
                // single-digit positive values get a leading zero
                if (Math.round(WeatherUtils.toCelsius(currently.getTemperature())) < 10 & Math.round(WeatherUtils.toCelsius(currently.getTemperature())) > 0) {
                    // For example, 4.6 °C rounds to 5 and shows as "05", while 0, -3 and 12 show
                    // as "0", "-3" and "12".
                    vh.temperatureDetails.setText("0" + Math.round(WeatherUtils.toCelsius(currently.getTemperature())));
                } else {
                    vh.temperatureDetails.setText(Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "");
                }
                vh.minTemperatureDetails.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMin())) + "");
                vh.maxTemperatureDetails.setText(Math.round(WeatherUtils.toCelsius(today.getTemperatureMax())) + "");
            }
            // Gets this adapter, an ItemTouchListener, so a touch on the hourly strip can stop
            // page swipes through onItemTouch.
            HourlyAdapter hourlyAdapter = new HourlyAdapter(context, dataHours, utcOffsetMillis, isFahrenheit, is12h, null, this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            vh.hourDetailsList.setLayoutManager(layoutManager);
            vh.hourDetailsList.setItemAnimator(new DefaultItemAnimator());
            vh.hourDetailsList.setAdapter(hourlyAdapter);
            hourlyAdapter.notifyDataSetChanged();
            // The day list gets the timezone string instead of the millisecond offset, and null
            // for its last two arguments.
            DayAdapter dayAdapter = new DayAdapter(context, dataDays, tz, isFahrenheit, null, null);
            LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            vh.dayDetailsList.setLayoutManager(verticalLayoutManager);
            vh.dayDetailsList.setItemAnimator(new DefaultItemAnimator());
            // With nested scrolling off, a scrolling parent moves the day list along with the rest
            // of the page instead of the list consuming the gesture.
            vh.dayDetailsList.setNestedScrollingEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The 600-pixel minimum height is applied only on API 23 and above.
                vh.dayDetailsList.setMinimumHeight(600);
            }
            vh.dayDetailsList.setAdapter(dayAdapter);
            dayAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Any exception is caught and dropped without logging, which can leave the page partly bound.
     * The clock views are captured and the listeners attached before the weather null check, so
     * the unlock bar and buttons work even without data.
     */
    private void bindBannerView(View convertView, LockScreenViewHolder vh) {
        try {
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
            boolean isKm = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", context));
            boolean is12h = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
            vh.nativeAdLeft = convertView.findViewById(R.id.ll_native_lock_left);
            vh.summary = convertView.findViewById(R.id.tv_summary_lock);
            vh.temperatureType = convertView.findViewById(R.id.tv_type_temperate_lock);
            vh.hourTime = convertView.findViewById(R.id.tv_time_hour_lock);
            vh.hourTypeTime = convertView.findViewById(R.id.tv_type_time_lock_home);
            vh.dayTime = convertView.findViewById(R.id.tv_time_day_lock);
            vh.temperature = convertView.findViewById(R.id.tv_temperature_lock);
            vh.temperatureMax = convertView.findViewById(R.id.tv_temperature_max_lock);
            vh.temperatureMin = convertView.findViewById(R.id.tv_temperature_min_lock);
            vh.windSpeed = convertView.findViewById(R.id.tv_wind_speed);
            vh.thumbnail = convertView.findViewById(R.id.iv_thumbnail_weather);
            vh.hourList = convertView.findViewById(R.id.rv_hour_weather);
            vh.settingsButton = convertView.findViewById(R.id.iv_setting_lock);
            vh.cameraButton = convertView.findViewById(R.id.iv_camera_lock);
            vh.address = convertView.findViewById(R.id.tv_address_lock);
            vh.unlockBar = convertView.findViewById(R.id.iv_unlock);
            // Kept so onTimeTick can refresh the clock on each minute tick.
            hourTimeText = vh.hourTime;
            ampmText = vh.hourTypeTime;
            vh.unlockBar.reset();
            // A completed unlock gesture closes the lock screen only when an UnlockHandler was
            // supplied.
            vh.unlockBar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
                @Override
                public void onUnlock() {
                    if (unlockHandler != null) {
                        unlockHandler.closeLockScreen();
                    }
                }
            });
            // Returning false lets the unlock bar still run its own touch handling after the
            // handler is told to block swipe interception.
            vh.unlockBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    unlockHandler.disallowSwipeIntercept();
                    return false;
                }
            });
            // Reports the click first, then opens the settings dialog cached in this page's
            // holder.
            vh.settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickHandler.handleClick(view, true);
                    showSettingsDialog(vh, view);
                }
            });
            vh.cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickHandler.handleClick(view, true);
                }
            });
            if (weather != null) {
                Currently currently = weather.getCurrently();
                DataDay today = weather.getDaily().getData().get(0);
                vh.unlockBar.setContentDescription("Gif");
                vh.address.setText(location);
                // The date comes from the device's current time through DateUtils, not from the
                // forecast data.
                vh.dayTime.setText(DateUtils.formatCurrentDateLocalized(context));
                vh.summary.setText(WeatherUtils.localizeSummary(currently.getSummary(), context));
                vh.thumbnail.setImageResource(WeatherUtils.getWeatherIcon(currently.getIcon()));
                // Fills the clock at once from the views captured above; otherwise it would stay
                // blank until the next minute tick.
                onTimeTick();

                if (isKm) {
                    if (WeatherUtils.usesMetersPerSecond(context)) {
                        vh.windSpeed.setText(Math.round(WeatherUtils.toMetersPerSecond(currently.getWindSpeed())) + " " + context.getString(R.string.distance_mpers));
                    } else {
                        vh.windSpeed.setText(Math.round(WeatherUtils.toKilometersPerHour(currently.getWindSpeed())) + " " + context.getString(R.string.distance_km));
                    }
                } else {
                    vh.windSpeed.setText(Math.round(currently.getWindSpeed()) + " mi/h");
                }

                // The high and low lines join a label string from resources and the rounded value
                // with no separator in between. The Celsius branch converts both values first.
                if (isFahrenheit) {
                    vh.temperature.setText(Math.round(currently.getTemperature()) + "");
                    vh.temperatureMin.setText(context.getString(R.string.max_temperature) + Math.round(today.getTemperatureMax()));
                    vh.temperatureMax.setText(context.getString(R.string.min_temperature) + Math.round(today.getTemperatureMin()));
                    vh.temperatureType.setText("f");
                } else {
                    vh.temperatureType.setText("c");
                    if (Math.round(WeatherUtils.toCelsius(currently.getTemperature())) < 10 & Math.round(WeatherUtils.toCelsius(currently.getTemperature())) > 0) {
                        vh.temperature.setText("0" + Math.round(WeatherUtils.toCelsius(currently.getTemperature())));
                    } else {
                        vh.temperature.setText(Math.round(WeatherUtils.toCelsius(currently.getTemperature())) + "");
                    }
                    vh.temperatureMin.setText(context.getString(R.string.max_temperature) + Math.round(WeatherUtils.toCelsius(today.getTemperatureMax())));
                    vh.temperatureMax.setText(context.getString(R.string.min_temperature) + Math.round(WeatherUtils.toCelsius(today.getTemperatureMin())));
                }
                // Binds the same kind of horizontal hourly strip as the details page, with this
                // adapter passed again for touch callbacks.
                ArrayList<DataHour> list = weather.getHourly().getData();
                HourlyAdapter adapter = new HourlyAdapter(context, list, utcOffsetMillis, isFahrenheit, is12h, null, this);
                LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                vh.hourList.setLayoutManager(manager);
                vh.hourList.setItemAnimator(new DefaultItemAnimator());
                vh.hourList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Builds the dialog once per view holder and reuses it. The toggle states and all three
     * listeners are set again on every show.
     */
    private void showSettingsDialog(LockScreenViewHolder vh, View view) {
        if (vh.renameDialog == null) {
            vh.renameDialog = new Dialog(context);
            vh.renameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = inflater.inflate(R.layout.dialog_rename, null);
            // requestFeature must come before setContentView, or the window throws. The
            // system-alert window type lets a dialog created from a Service context, which has no
            // activity window token, appear above other windows.
            vh.renameDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            vh.renameDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            vh.renameDialog.setContentView(convertView);
            vh.renameDialog.setCancelable(true);
            WeatherUtils.applyDialogSize(context, convertView, 90, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        ToggleButton tgLockScreen = vh.renameDialog.findViewById(R.id.tg_lock_screen_menu);
        ToggleButton tgDailyNotification = vh.renameDialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView doneLock = vh.renameDialog.findViewById(R.id.tvDoneLock);
        // The daily-notification flag is stored as the string "true" or "false", while the
        // lock-screen flag is a real boolean; each is read with its matching call.
        tgDailyNotification.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
        tgLockScreen.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        // When notifications are disabled the toggle cannot be clicked. Its change listener also
        // checks again.
        if (notificationChecker.isNotificationEnabled()) {
            tgDailyNotification.setClickable(true);
        } else {
            tgDailyNotification.setClickable(false);
        }
        // The lock service is started or stopped before the new state is saved.
        tgLockScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    startLockService();
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
                } else {
                    stopLockService();
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, context);
                }

            }
        });
        // Schedules or cancels the 6, 12 and 18 o'clock alarms and saves the flag only while
        // notifications are enabled. Otherwise it shows a toast and leaves the stored flag
        // unchanged.
        tgDailyNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (notificationChecker.isNotificationEnabled()) {
                    if (b) {
                        scheduleDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);
                    } else {
                        cancelDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", context);

                    }
                } else {
                    Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });
        // Reports the click with false, unlike the other buttons. It then dismisses the dialog and
        // broadcasts the unlock action.
        doneLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHandler.handleClick(v, false);
                vh.renameDialog.dismiss();
                sendUnlockBroadcast();
            }
        });
        vh.renameDialog.show();
    }

    /**
     * Uses an explicit intent naming ServiceLockScreen; stopLockService addresses the same
     * component.
     */
    private void startLockService() {
        Intent serviceLocation = new Intent(context, ServiceLockScreen.class);
        context.startService(serviceLocation);
    }

    private void stopLockService() {
        Intent serviceLocation = new Intent(context, ServiceLockScreen.class);
        context.stopService(serviceLocation);
    }

    /**
     * Sends an implicit broadcast with an app-specific action. Whatever receivers registered for
     * that action handle it.
     */
    private void sendUnlockBroadcast() {
        Intent broadcastIntentLock = new Intent("com.solranex.weatherforecast.livezone.liveforcast.unlock");
        context.sendBroadcast(broadcastIntentLock);
    }

    /**
     * Created fresh for each page binding. The package-private fields serve the details page and
     * the private ones the home page; the outer class can reach private members of an inner class
     * either way.
     */
    private class LockScreenViewHolder {

        TextView humidityLock, precipitationLock, windChillLock, sunriseLock, dewPointLock, cloudCoverLock, pressureLock, sunsetLock;
        ImageView precipIcon, weatherIcon;
        TextView temperatureDetails, temperatureTypeDetails, maxTemperatureDetails, minTemperatureDetails, windDetails, windSpeedDetails, summaryDetails;
        TextView lockTitle;
        LinearLayout bannerAd;
        RecyclerView dayDetailsList, hourDetailsList;
        LinearLayout topNativeAd;
        LinearLayout bottomNativeAd;
        ImageView shareButton, rateButton;
        private LinearLayout nativeAdLeft;
        private TextView summary;
        private TextView temperatureType;
        private TextView hourTime, hourTypeTime, dayTime;
        private TextView temperature;
        private TextView temperatureMax;
        private TextView address;
        private TextView windSpeed;
        private TextView temperatureMin;
        private ImageView thumbnail;
        private UnlockBar unlockBar;
        private ImageView settingsButton, cameraButton;
        private RecyclerView hourList;
        /**
         * Lives in the holder, so a page that is destroyed and rebuilt gets a new holder and
         * builds its dialog again.
         */
        private Dialog renameDialog;

    }

    /**
     * Removes the page's view and unregisters from all three refreshers. This runs for whichever
     * page is destroyed. The time-tick receiver is left to unregisterTimeTick.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        ForecastType.temperatureRefresher.unregister(this);
        ForecastType.distanceRefresher.unregister(this);
        ForecastType.timeFormatRefresher.unregister(this);
    }

    /**
     * The request codes 111, 112 and 113 keep the three PendingIntents distinct. Their intents
     * differ only in an extra, and extras play no part in PendingIntent matching.
     */
    private void scheduleDailyAlarms() {
        scheduleAlarm(111, 6, 0, 0);
        scheduleAlarm(112, 12, 0, 0);
        scheduleAlarm(113, 18, 0, 0);
    }

    /**
     * FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code, so the
     * new hour extra takes effect. Example at 13:30: hour 12 is already past and moves to 12:00
     * tomorrow, while hour 18 stays at 18:00 today. RTC_WAKEUP wakes the device, and from API 19
     * repeating alarms are inexact, so delivery may drift from the set hour.
     */
    private void scheduleAlarm(int requestCode, int hour, int minute, int second) {
        Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hour);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        // A time of day already past today is moved to tomorrow, so no alarm fires at once.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        if (calendar.before(Calendar.getInstance())) calendar.add(Calendar.DAY_OF_MONTH, 1);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Rebuilds a PendingIntent matching each scheduled one, with the same service and request
     * code, and passes it to cancel. The hour extra is left out because it plays no part in the
     * match.
     */
    private void cancelDailyAlarms() {
        Intent intent = new Intent(context, AlarmService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(PendingIntent.getService(context, 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(context, 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        alarmManager.cancel(PendingIntent.getService(context, 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }
}
