/*
 * Draws weather widgets, one RemoteViews per widget id. onUpdate counts the saved addresses and
 * loads unit and time preferences into fields. It then calls updateWidget for each id, which
 * resolves the widget's address, fills the layout from cached weather and starts the refresh
 * service when data is missing or stale. The next, previous and refresh buttons send broadcasts
 * back to this class carrying the widget id and an action extra. onReceive hands these to
 * WidgetAddressHelper, or refreshes the stored coordinates. State shared across calls lives in
 * WidgetStorage: persisted positions plus static in-memory refresh markers.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.SettingActivity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.DateUtils;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.ApplicationModules;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Address;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.WeatherEntity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service.WidgetTransService;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class WidgetProviderTrans extends AppWidgetProvider {

    /**
     * These defaults apply until loadPreferences overwrites them, which onUpdate does before
     * drawing.
     */
    private String temperatureUnit = "C";
    private String timeFormat = "12h";
    private String distanceUnit = "Kmh";

    /**
     * Set only in onUpdate; while it is 0 or 1, updateWidget hides both arrow buttons.
     */
    private int addressCount = 0;

    /**
     * Created lazily by updateWidget and onReceive, whichever runs first.
     */
    private WidgetAddressHelper addressHelper;

    /**
     * The widget's layout, and the service that refreshes it.
     */
    protected int getLayout() {
        return R.layout.view_widget_trans;
    }

    /**
     * Returned as a class rather than a fixed value so a subclass can route start, stop and
     * refresh calls to another service.
     */
    protected Class<?> getService() {
        return WidgetTransService.class;
    }

    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        RemoteViews remoteViews;
        if (addressHelper == null) {
            addressHelper = new WidgetAddressHelper();
        }

        int addressPosition = WidgetStorage.getWidgetAddressPosition(context, widgetId);
        // Besides returning the address, this rewrites the widget's stored entry, so a clamped
        // position is persisted.
        Address watchAddress = addressHelper.resolveAddress(context, addressPosition, widgetId);
        remoteViews = new RemoteViews(context.getPackageName(), getLayout());

        if (watchAddress == null) {
            // A missing address swaps in the empty layout; none of the button or open-app intents
            // below are attached to it.
            remoteViews = createEmptyViews(context, widgetId);
        }else {

            boolean cattemp = false;
            // Same key form that pendingRefreshIds holds and that the refresh action reads back.
            String addressCoords = WeatherUtils.getLatLngKey(watchAddress.getGeometry().getLocation().getLat(), watchAddress.getGeometry().getLocation().getLng());
            WeatherEntity watchEntity = addressHelper.getWeather(context, watchAddress.getGeometry().getLocation().getLat(), watchAddress.getGeometry().getLocation().getLng());

            String date = DateUtils.formatCurrentDateWithPattern(context, "EEE") + " "
                    + DateUtils.formatCurrentDateLocalized(context);
            String time24h = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
            // The clock shows device time formatted with the stored time preference.
            remoteViews.setTextViewText(R.id.tv_date_time, timeFormat.equals("12h") ? UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a") : time24h);

            remoteViews.setTextViewText(R.id.tv_day_widget, date);
            remoteViews.setTextViewText(R.id.tv_address_widget, watchAddress.getFormatted_address());

            if (watchEntity != null) {

                int timeOffset = 0;

                try {
                    // The offset is an hour count held as a string, converted to milliseconds:
                    // "5.5" gives 5.5 × 3,600,000 = 19,800,000. If parsing fails, the value stays
                    // 0.
                    timeOffset = (int) (Float.parseFloat(watchEntity.getOffset()) * 60 * 60 * 1000);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }

                DateUtils.formatCurrentTimeWithPattern(timeOffset, "HH:mm");

                if (timeFormat.equals("12h")) {
                    DateUtils.formatCurrentTimeWithPattern(timeOffset, "hh:mm a");
                }


                remoteViews.setTextViewText(R.id.tv_address_widget, watchAddress.getFormatted_address());
                remoteViews.setTextViewText(R.id.tv_summary_widget, WeatherUtils.getSummaryText(watchEntity.getCurrently().getSummary(), context));
                remoteViews.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIconResource(watchEntity.getCurrently().getIcon()));
                if (temperatureUnit.equals("C")) {
                    // The reading is rounded to a whole number before conversion and again after
                    // it: 71.6 becomes 72 before it is converted.
                    remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(WeatherUtils.fahrenheitToCelsius(Math.round(watchEntity.getCurrently().getTemperature()))));
                    remoteViews.setTextViewText(R.id.tv_temperature_type,"O C");
                } else {
                    remoteViews.setTextViewText(R.id.tv_temperature_widget, "" + Math.round(watchEntity.getCurrently().getTemperature()));
                    remoteViews.setTextViewText(R.id.tv_temperature_type,"O F");
                }

                remoteViews.setImageViewBitmap(R.id.iv_background_widget, null);

                // Refresh the weather data once it is older than 30 minutes
                long diff = System.currentTimeMillis() - watchEntity.getUpdatedTime();
                int mMinutes = 30;
                // The threshold is 60,000 × 30 = 1,800,000 ms, so data updated 45 minutes ago
                // triggers a refresh. A refresh starts on every redraw until the entity's update
                // time changes.
                if (diff >= 60000 * mMinutes) {
                    startRefreshService(context, watchAddress);
                }
            }else {
                // With no cached weather, a refresh is started only when these coordinates are not
                // already pending. Starting one also forces the spinner on below, whatever
                // isWidgetRefreshing says.
                if (!WidgetStorage.pendingRefreshIds.contains(addressCoords)){
                    startRefreshService(context, watchAddress);
                    cattemp = true;
                }

                remoteViews.setTextViewText(R.id.tv_address_widget, "--");
                remoteViews.setTextViewText(R.id.tv_summary_widget, "--");
                remoteViews.setImageViewResource(R.id.iv_weather_status_widget, WeatherUtils.getWeatherIconResource(""));
                remoteViews.setImageViewResource(R.id.iv_default_background_widget, WeatherUtils.getBackgroundResource(""));
                remoteViews.setTextViewText(R.id.tv_temperature_widget, "");
                remoteViews.setTextViewText(R.id.tv_temperature_type,"");
            }

            {
                // Each action string gets the widget id appended in createBroadcastIntent, for
                // example "WIDGET_NEXT7". This keeps the intents distinct, so with request code 0
                // and FLAG_UPDATE_CURRENT one widget's intent does not overwrite another's extras.
                PendingIntent widgetNext = createBroadcastIntent(context, widgetId, "WIDGET_NEXT");
                PendingIntent widgetPrevious = createBroadcastIntent(context, widgetId, "WIDGET_PREVIOUS");
                PendingIntent widgetRefresh = createBroadcastIntent(context, widgetId, "WIDGET_REFRESH");
                remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, widgetNext);
                remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, widgetPrevious);
                remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, widgetRefresh);

                if (addressCount <= 1) {
                    remoteViews.setViewVisibility(R.id.iv_next_widget, View.GONE);
                    remoteViews.setViewVisibility(R.id.iv_previous_widget, View.GONE);
                } else {
                    remoteViews.setViewVisibility(R.id.iv_next_widget, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.iv_previous_widget, View.VISIBLE);
                }

                DebugLog.loge("isWidgetRefreshing: " + WidgetStorage.isWidgetRefreshing(widgetId));
                // The spinner replaces the refresh button while WidgetStorage holds a non-empty
                // address id for this widget.
                if (WidgetStorage.isWidgetRefreshing(widgetId)) {
                    remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                    remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
                }
                if (cattemp){
                    remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                    remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
                }
            }
            {
                Intent notificationIntent = new Intent(context, SettingActivity.class);
                // Setting the widget id as the action keeps each widget's activity PendingIntent
                // distinct under the shared request code 0.
                notificationIntent.setAction(String.valueOf(widgetId));
                notificationIntent.putExtra("KEY_LOCATION_WIDGET", watchAddress.getFormatted_address());
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.ll_widget, intent);
            }


        }
        // Pushes whichever views were built, either the full layout or the empty one.
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }

    public void loadPreferences(Context context) {
        // Each flag is a string parsed with Boolean.parseBoolean. Any value other than "true",
        // ignoring case, selects 24h, Celsius and Mph.
        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context)))
        {
            timeFormat = "12h";
        }
        else
        {
            timeFormat = "24h";
        }

        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context)))
        {
            temperatureUnit = "F";
        }
        else
        {
            temperatureUnit = "C";
        }

        if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", context)))
        {
            distanceUnit = "Kmh";
        }
        else
        {
            distanceUnit = "Mph";
        }
    }

    /**
     * Layout for when no address is saved: only date and time. Tapping it opens SettingActivity
     * with the widget id as an extra.
     */
    public RemoteViews createEmptyViews(Context context, int widgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        remoteViews.setTextViewText(R.id.tv_day_widget_empty, DateUtils.formatCurrentDateWithPattern(context, "EEE") + " " + DateUtils.formatCurrentDateLocalized(context));
        if (timeFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_time_widget_empty, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }
        Intent notificationIntent = new Intent(context, SettingActivity.class);
        notificationIntent.setAction(String.valueOf(widgetId));
        notificationIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_widget_empty, intent);
        return remoteViews;
    }

    private PendingIntent createBroadcastIntent(Context context, int widgetId, String action) {
        // An explicit intent to getClass(), so a subclass receives its own button broadcasts.
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra("com.solranex.weatherforecast.livezone.liveforcastWIDGET_ACTION", action);
        intent.setAction(action + String.valueOf(widgetId));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Hands the whole Address to the service along with a refresh marker extra.
     */
    public void startRefreshService(Context context, Address address) {
        Intent intent = new Intent(context, getService());
        intent.putExtra("WIDGET_REFRESH", "WIDGET_REFRESH");
        intent.putExtra("ADDRESS_ENTITY", address);
        context.startService(intent);
    }

    @Override
    public void onEnabled(Context context) {
        // Starts the service with no extras when the first widget is added; a failure to start is
        // logged, not thrown.
        super.onEnabled(context);
        try {
            Intent intent = new Intent(context, getService());
            context.startService(intent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onDisabled(Context context) {
        // Removing the last widget wipes the persisted per-widget map and the in-memory state,
        // then stops the service only if it is running.
        try {
            WidgetStorage.clearAllWidgetData(context);
            if (WeatherUtils.isServiceRunning(context, getService())) {
                context.stopService(new Intent(context, getService()));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        super.onDisabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The count and preferences are loaded before the loop because updateWidget reads them.
        // Each widget has its own try, so one failure does not skip the rest.
        addressCount = ApplicationModules.getAddressList(context).size();
        loadPreferences(context);
        for (int widgetId : appWidgetIds) {
            try {
                updateWidget(context, appWidgetManager, widgetId);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts such as onUpdate. The custom
        // handling below acts only when the action extra is present.
        super.onReceive(context, intent);

        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            String action = "";
            // Stays -1 when the intent carries no widget id.
            int widgetId = -1;
            if (extras.containsKey("com.solranex.weatherforecast.livezone.liveforcastWIDGET_ACTION")) {
                action = extras.getString("com.solranex.weatherforecast.livezone.liveforcastWIDGET_ACTION", "");
            }
            if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            }
            if (!action.isEmpty()) {
                DebugLog.loge("[" + widgetId + "]: " + action);
                if (addressHelper == null) {
                    addressHelper =  new WidgetAddressHelper();
                }
                if (action.equals("WIDGET_NEXT")) {
                    addressHelper.nextAddress(context, widgetId);
                }
                if (action.equals("WIDGET_PREVIOUS")) {
                    addressHelper.previousAddress(context, widgetId);
                }
                if (action.equals("WIDGET_REFRESH")) {
                    // Reads the stored coordinates and clears them from the pending list.
                    // Recording them for this widget makes isWidgetRefreshing true, so the redraw
                    // shows the spinner, and then the service is started. If nothing was stored,
                    // the empty string makes isWidgetRefreshing false and findAddressByCoords
                    // returns null, so no service starts.
                    String addressCoords = WidgetStorage.getWidgetAddressId(context, widgetId);
                    if (WidgetStorage.pendingRefreshIds.contains(addressCoords)){
                        WidgetStorage.pendingRefreshIds.remove(addressCoords);
                    }
                    WidgetStorage.setWidgetAddressId(widgetId, addressCoords);
                    WeatherUtils.updateWidgets(context);
                    Address address = findAddressByCoords(context, addressCoords);
                    if (address != null) {
                        startRefreshService(context, address);
                    }
                }
            }
        }
    }

    // addressId has the form "lat,lng"
    public Address findAddressByCoords(Context context, String addressId) {
        try {
            List<Address> addressList = ApplicationModules.getAddressList(context);
            double lat;
            double lng;

            String[] strings = addressId.split("\\,");
            lat = Double.parseDouble(strings[0]);
            lng = Double.parseDouble(strings[1]);
            for (int indexAddress = 0; indexAddress < addressList.size(); indexAddress++) {
                try {
                    if (addressList.get(indexAddress).getGeometry().getLocation().getLat() == lat && addressList.get(indexAddress).getGeometry().getLocation().getLng() == lng) {
                        return addressList.get(indexAddress);
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return null;
    }

}
