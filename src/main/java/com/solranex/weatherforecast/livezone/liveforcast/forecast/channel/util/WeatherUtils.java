/*
 * Static helpers that carry a forecast from its JSON text to the screen. parseWeather yields a
 * WeatherEntity in imperial units, the converters turn those values into metric ones as the flags
 * in the SETTINGS store choose, and icon names pick drawables and backgrounds. Places are tied
 * together by the "lat,lng" text of getLatLngKey, the key that cached forecasts and widgets share.
 * The only state is loadingDialog, one progress dialog shared by all screens, so showLoadingDialog
 * and hideLoadingDialog pair up across them.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.WeatherEntity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service.LockScreen;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.ForecastType;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.widgets.WidgetProvider;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.widgets.WidgetProviderTrans;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

/**
 * Unit conversions, the forecast's icons and texts, the cache keys, and the small system tasks the
 * screens share. Where the screens call one operation under several names, one method does the
 * work and the others call it.
 */
public class WeatherUtils {
    /**
     * Request code of the overlay-settings screen; an activity matches it in its result callback.
     */
    public static final int REQUEST_OVERLAY_PERMISSION = 1102;
    /**
     * Static so that any screen can hide a dialog another screen opened; it keeps that dialog's
     * context alive until hideLoadingDialog clears it.
     */
    private static ProgressDialog loadingDialog;
    /**
     * Eight 45-degree sectors, clockwise from north at index 0.
     */
    private static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    /** The settings screen's store, and its keys. */
    public static final String SETTINGS = "com.solranex.weatherforecast.livezone.liveforcast.SETTINGS";
    public static final String KEY_WIND_METERS_PER_SECOND = "KEY_WIND_METERS_PER_SECOND";
    public static final String KEY_PRESSURE_MMHG = "KEY_PRESSURE_MMHG";
    public static final String KEY_FULL_ADDRESS = "KEY_FULL_ADDRESS";
    /**
     * Unlike the other keys, this flag reads as on when it was never saved.
     */
    public static final String KEY_SERVICE_ENABLED = "KEY_SERVICE_ENABLED";

    // ---- Units. The forecast gives °F, mph, inches per hour and hPa.

    public static double fahrenheitToCelsius(double fahrenheit) {
        // Worked: 212 °F gives (212 - 32) * 5 / 9 = 100 °C; the double argument keeps the division
        // from truncating.
        return (fahrenheit - 32) * 5 / 9;
    }

    public static double toCelsius(double fahrenheit) {
        return fahrenheitToCelsius(fahrenheit);
    }

    public static double convertTemperature(double fahrenheit) {
        return fahrenheitToCelsius(fahrenheit);
    }

    public static double convertCelsiusToFahrenheit(double celsius) {
        // Worked: 100 °C gives 100 * 9 / 5 + 32 = 212 °F.
        return celsius * 9 / 5 + 32;
    }

    public static String formatTemperature(long temperature) {
        return String.valueOf(temperature);
    }

    public static double mphToKmh(double mph) {
        // 1 mph is exactly 1.609344 km/h, so 10 mph gives 16.09344.
        return mph * 1.609344;
    }

    public static double toKilometersPerHour(double mph) {
        return mphToKmh(mph);
    }

    public static double mphToMetersPerSecond(double mph) {
        // 1 mph is exactly 0.44704 m/s, so 10 mph gives 4.4704.
        return mph * 0.44704;
    }

    public static double toMetersPerSecond(double mph) {
        return mphToMetersPerSecond(mph);
    }

    public static double inchToMillimeter(double inches) {
        // 0.1 inch per hour gives 2.54 mm per hour.
        return inches * 25.4;
    }

    public static double toMillimeters(double inches) {
        return inchToMillimeter(inches);
    }

    public static long hpaToMmHg(double hpa) {
        // Rounded to a whole millimetre: 1013.25 hPa times 0.750062 is about 760.0003, which gives
        // 760.
        return Math.round(hpa * 0.750062);
    }

    public static long toMmHg(double hpa) {
        return hpaToMmHg(hpa);
    }

    // ---- Settings made on the settings screen.

    private static boolean setting(Context context, String key, boolean defaultValue) {
        // Reads the SETTINGS store, not PreferenceHelper's, so these flags must be saved there.
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    /** Wind in m/s rather than km/h, where distances are metric. */
    public static boolean isWindSpeedMetersPerSecond(Context context) {
        return setting(context, KEY_WIND_METERS_PER_SECOND, false);
    }

    public static boolean isMetric(Context context) {
        // Answers from the same wind-speed flag as isWindSpeedMetersPerSecond.
        return isWindSpeedMetersPerSecond(context);
    }

    public static boolean usesMetersPerSecond(Context context) {
        return isWindSpeedMetersPerSecond(context);
    }

    public static boolean isPressureMmHg(Context context) {
        return setting(context, KEY_PRESSURE_MMHG, false);
    }

    public static boolean usesMmHg(Context context) {
        return isPressureMmHg(context);
    }

    public static boolean isFullAddressEnabled(Context context) {
        return setting(context, KEY_FULL_ADDRESS, false);
    }

    /** The background service that keeps the lock screen and the notification up to date. */
    public static boolean isServiceEnabled(Context context) {
        return setting(context, KEY_SERVICE_ENABLED, true);
    }

    // ---- Texts.

    public static String getSummaryText(String summary, Context context) {
        // Gives the forecast's own text unchanged, with null as an empty text.
        return summary == null ? "" : summary;
    }

    public static String translateSummary(String summary, Context context) {
        return getSummaryText(summary, context);
    }

    public static String localizeSummary(String summary, Context context) {
        return getSummaryText(summary, context);
    }

    /** The compass direction the wind blows from, for a bearing in degrees (0 is north). */
    public static String getWindDirection(double bearing, Context context) {
        // The bearing is first folded into 0 to 360, so negative bearings work, then rounded to
        // the nearest sector; the final % 8 sends 337.5 and above back to north. Worked: 350 gives
        // 350 / 45 = 7.78, rounded to 8, then 0, "N"; -90 gives 270, sector 6, "W".
        int sector = (int) Math.round(((bearing % 360) + 360) % 360 / 45) % 8;
        return DIRECTIONS[sector];
    }

    public static String localizeWindBearing(double bearing, Context context) {
        return getWindDirection(bearing, context);
    }

    public static String formatTime(long millis, String pattern) {
        return formatTime(millis, TimeZone.getDefault().getID(), pattern);
    }

    public static String formatTime(long millis, String timeZone, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // A null zone leaves the format on the device default; an unknown ID makes Java fall back
        // to GMT.
        if (timeZone != null) format.setTimeZone(TimeZone.getTimeZone(timeZone));
        return format.format(new Date(millis));
    }

    /** The weekday of an epoch time in seconds, in the place's time zone. */
    public static String getDayName(long seconds, String timeZone, Context context) {
        // Seconds are scaled to milliseconds in long arithmetic; the name comes in the device's
        // default locale, not the context's.
        return formatTime(seconds * 1000L, timeZone, "EEEE");
    }

    public static String getDayLabel(long seconds, String timeZone, Context context) {
        return formatTime(seconds * 1000L, timeZone, "EEE");
    }

    /** The form names are compared in: lower case, trimmed, without accents. */
    public static String normalize(String text) {
        if (text == null) return "";
        // NFD splits an accented letter into its base and a combining mark, and \p{M} removes the
        // marks, so "  São Paulo " becomes "sao paulo".
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        // English lower-casing gives the same result whatever the device locale.
        return plain.toLowerCase(Locale.ENGLISH).trim();
    }

    public static String urlEncode(String text) {
        try {
            // Form encoding, so "Ha Noi" becomes "Ha+Noi"; UTF-8 is always supported, so the
            // fallback to the raw text is not expected to run.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /** The proxy's request parameter: the query in URL-safe Base64. */
    public static String encodeParam(String query) {
        // URL_SAFE writes - and _ in place of + and /, and NO_WRAP keeps the result on one line;
        // padding stays.
        return Base64.encodeToString(query.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /** The proxy's response body, which comes in Base64. */
    public static String decodeResponse(String body) {
        try {
            // Surrounding whitespace, such as a trailing newline, is trimmed first; text that is
            // not Base64 is logged and gives an empty text.
            return new String(Base64.decode(body.trim(), Base64.URL_SAFE), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            DebugLog.loge(e);
            return "";
        }
    }

    // ---- Icons and backgrounds, by the forecast's icon names.

    public static int getWeatherIconResource(String icon) {
        // No icon and any unknown name both fall back to the cloudy drawable.
        if (icon == null) return R.drawable.ic_weather_cloudy;
        switch (icon) {
            case "clear-day":
                return R.drawable.ic_weather_clear_day;
            case "clear-night":
                return R.drawable.ic_weather_clear_night;
            case "rain":
                return R.drawable.ic_weather_rain;
            case "snow":
            case "sleet":
                return R.drawable.ic_weather_snow;
            case "wind":
                return R.drawable.ic_weather_wind;
            case "fog":
                return R.drawable.ic_weather_fog;
            case "partly-cloudy-day":
                return R.drawable.ic_weather_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.ic_weather_partly_cloudy_night;
            default:
                return R.drawable.ic_weather_cloudy;
        }
    }

    /**
     * The names from here to smallWeatherIcon all give the same drawable as
     * getWeatherIconResource, large and small alike.
     */
    public static int getIconResource(String icon) {
        return getWeatherIconResource(icon);
    }

    public static int getSmallIconRes(String icon) {
        return getWeatherIconResource(icon);
    }

    public static int getLargeIconRes(String icon) {
        return getWeatherIconResource(icon);
    }

    public static int getWeatherIcon(String icon) {
        return getWeatherIconResource(icon);
    }

    public static int iconResource(String icon) {
        return getWeatherIconResource(icon);
    }

    public static int largeWeatherIcon(String icon) {
        return getWeatherIconResource(icon);
    }

    public static int smallWeatherIcon(String icon) {
        return getWeatherIconResource(icon);
    }

    public static int getBackgroundResource(String icon) {
        if (icon == null) return R.drawable.bg1;
        // Checked before the switch, so "clear-night" and "partly-cloudy-night" both get the night
        // background, while "clear-day" and "partly-cloudy-day" fall through to bg1.
        if (icon.endsWith("night")) return R.drawable.bg_night;
        switch (icon) {
            case "rain":
            case "snow":
            case "sleet":
                return R.drawable.bg_rain;
            case "cloudy":
            case "fog":
            case "wind":
                return R.drawable.bg_cloudy;
            default:
                return R.drawable.bg1;
        }
    }

    public static int getBackgroundByIcon(String icon) {
        return getBackgroundResource(icon);
    }

    // ---- Parsing, assets and keys.

    /** The forecast in a response body, or null when it holds none. */
    public static WeatherEntity parseWeather(String json) {
        try {
            // Gson builds the object through its no-argument constructor, so keys missing from the
            // body keep their defaults, such as an offset of "0"; an empty body gives null.
            return new Gson().fromJson(json, WeatherEntity.class);
        } catch (JsonSyntaxException e) {
            DebugLog.loge(e);
            return null;
        }
    }

    public static WeatherEntity parseWeatherData(String json) {
        return parseWeather(json);
    }

    public static WeatherEntity parseWeatherEntity(String json) {
        return parseWeather(json);
    }

    /** The text of an asset, or null when it cannot be read. */
    public static String loadJsonAsset(Context context, String name) {
        // try-with-resources closes both the scanner and the stream, also when reading fails.
        try (InputStream in = context.getAssets().open(name); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only the start of input, so one next() returns the whole
            // text; an empty asset gives an empty text rather than null.
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } catch (Exception e) {
            DebugLog.loge(e);
            return null;
        }
    }

    /** The key of a place's cached forecast and of a widget's place: "lat,lng". */
    public static String getLatLngKey(Double latitude, Double longitude) {
        // Built from Double's own text, so 21.0 stays "21.0" and null gives "null"; any other
        // spelling of the same point is a different key.
        return latitude + "," + longitude;
    }

    /**
     * The double overloads box their arguments into this method, so all keys come out alike.
     */
    public static String getWidgetAddressKey(double latitude, double longitude) {
        return getLatLngKey(latitude, longitude);
    }

    public static String buildAddressId(double latitude, double longitude) {
        return getLatLngKey(latitude, longitude);
    }

    public static String getLocationKey(double latitude, double longitude) {
        return getLatLngKey(latitude, longitude);
    }

    // ---- The system.

    public static boolean isNetworkConnected(Context context) {
        return UtilsLib.isNetworkConnect(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isLocationProviderOn(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either satellite or network location is enough.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The system may return no list at all, which counts as not running.
        if (manager.getRunningAppProcesses() == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            // Matched by process name, which by default is the package name.
            if (process.processName.equals(packageName)) return true;
        }
        return false;
    }

    public static boolean isServiceRunning(Context context, Class<?> service) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; a match compares the full class name.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(info.service.getClassName())) return true;
        }
        return false;
    }

    /** Whether the app may draw over other apps, as the lock screen does. */
    public static boolean hasOverlayPermission(Context context) {
        // Before Android 6.0 the overlay permission is granted at install, so the setting is asked
        // only from that version on.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean hasLockScreenPermission(Context context) {
        return hasOverlayPermission(context);
    }

    /** Opens the overlay-permission settings; the answer comes back with request code 1102. */
    public static void requestOverlayPermission(Activity activity) {
        // When code 1102 comes back, the answer is known by calling hasOverlayPermission again.
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())), REQUEST_OVERLAY_PERMISSION);
    }

    public static void requestLockScreenPermission(Activity activity) {
        requestOverlayPermission(activity);
    }

    public static void stopLockScreen(Context context) {
        context.stopService(new Intent(context, LockScreen.class));
    }

    // ---- Widgets: redrawn when places, forecasts or the location change.

    private static void updateWidgets(Context context, AppWidgetProvider provider) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // A fresh provider instance serves only for its class and to run onUpdate; the ids are
        // those of the widgets of that class now placed.
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider.getClass()));
        // With no widget placed, onUpdate is not called at all.
        if (ids.length > 0) provider.onUpdate(context, manager, ids);
    }

    public static void updateWidget(Context context) {
        updateWidgets(context, new WidgetProvider());
    }

    public static void updateTransWidget(Context context) {
        updateWidgets(context, new WidgetProviderTrans());
    }

    public static void updateWidgets(Context context) {
        // Both widget styles redraw; the aliases below all end here.
        updateWidget(context);
        updateTransWidget(context);
    }

    public static void refreshWidgets(Context context) {
        updateWidgets(context);
    }

    public static void onLocationUpdated(Context context) {
        updateWidgets(context);
    }

    public static void notifyWeatherUpdated(Context context) {
        updateWidgets(context);
    }

    public static void notifyAddressListChanged(Context context) {
        updateWidgets(context);
    }

    // ---- Screens.

    public static void setAdVisible(Activity activity, boolean visible) {
        // Acts only on the banner held in ForecastType.topBanner; GONE also frees the space it
        // took.
        if (ForecastType.topBanner != null) {
            ForecastType.topBanner.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void setHeaderBackground(Activity activity, int drawable, ImageView imageView) {
        imageView.setImageResource(drawable);
    }

    public static void addFragment(FragmentManager manager, String tag, Fragment fragment, int containerId) {
        // replace removes whatever the container held; allowing state loss lets this run after the
        // activity saved its state, at the cost of the change being lost if that state is
        // restored.
        manager.beginTransaction().replace(containerId, fragment, tag).commitAllowingStateLoss();
    }

    /** Sizes a dialog's content: a share of the screen's width, and the given height. */
    public static void applyDialogSize(Context context, View view, int widthPercent, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Multiplied before dividing so the integer division loses less: a 1080-pixel screen at 90
        // percent gives 972 pixels. The view must already have layout params.
        params.width = ScreenUtils.getScreenWidth(context) * widthPercent / 100;
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void showLoadingDialog(Context context, String message) {
        // Closes any earlier dialog first, so the single field never loses track of one still
        // showing.
        hideLoadingDialog();
        // Indeterminate and cancelable, so the back key can close it without hideLoadingDialog
        // being called.
        loadingDialog = ProgressDialog.show(context, null, message, true, true);
    }

    public static void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog is not showing, so the dialog and its context are released.
        loadingDialog = null;
    }
}
