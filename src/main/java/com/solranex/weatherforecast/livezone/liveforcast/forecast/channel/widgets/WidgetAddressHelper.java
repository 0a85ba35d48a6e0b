/*
 * Keeps each widget's chosen place in step with the saved address list, storing the choice through
 * WidgetStorage. resolveAddress fits a stored position into the list's current range and writes it
 * back. nextAddress and previousAddress move the stored index one step with wraparound, save it,
 * then call WeatherUtils.updateWidgets. Every method rereads the list from ApplicationModules, so
 * a position only means something against the list as it is at that moment.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.widgets;

import android.content.Context;

import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.ApplicationModules;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Address;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.WeatherEntity;
import com.utility.DebugLog;

import java.util.List;

public class WidgetAddressHelper {

    /**
     * Passes the coordinates straight to ApplicationModules; the result may be null, which
     * updateWidget treats as no cached weather.
     */
    public WeatherEntity getWeather(Context context, Object lat, Object lng) {
        return ApplicationModules.getInstants().getWeatherData(context, lat, lng);
    }

    /**
     * Clamps the position into range: with 3 addresses, -1 (what getWidgetAddressPosition returns
     * when there is no entry) becomes 0 and 5 becomes 2. An empty list stores an empty id with
     * position 0 and returns null.
     */
    public Address resolveAddress(Context context, int position, int appWidgetId) {
        Address address;
        List<Address> addressList = ApplicationModules.getAddressList(context);
        if (!addressList.isEmpty()) {
            int index = position;
            if (index < 0) {
                index = 0;
            }
            if (index >= addressList.size()) {
                index = addressList.size() - 1;
            }
            address = addressList.get(index);
            // Saving the coordinate key here is what lets the refresh action later read it back
            // through getWidgetAddressId.
            WidgetStorage.saveWidgetAddress(context, appWidgetId, WeatherUtils.getLatLngKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()), index);
        } else {
            address = null;
            WidgetStorage.saveWidgetAddress(context, appWidgetId, "", 0);
        }
        return address;
    }

    public void nextAddress(Context context, int appWidgetId) {
        List<Address> addressList = ApplicationModules.getAddressList(context);
        int widgetAddressPosition = WidgetStorage.getWidgetAddressPosition(context, appWidgetId);
        DebugLog.logd("[" + appWidgetId + "]: " + widgetAddressPosition);
        if (!addressList.isEmpty()) {
            // With 3 addresses, position 2 wraps to 0. A stored -1 takes the else branch and
            // becomes 0. A position left past the end after the list shrank also wraps to 0.
            if (widgetAddressPosition >= addressList.size() - 1) {
                Address address = addressList.get(0);
                WidgetStorage.saveWidgetAddress(context, appWidgetId, WeatherUtils.getLatLngKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()), 0);
            } else {
                Address address = addressList.get(widgetAddressPosition + 1);
                WidgetStorage.saveWidgetAddress(context, appWidgetId, WeatherUtils.getLatLngKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()), widgetAddressPosition + 1);
            }
        }
        // Runs after the save, even for an empty list, so any redraw it triggers reads the new
        // position.
        WeatherUtils.updateWidgets(context);
        DebugLog.logd("-> [" + appWidgetId + "]: " + WidgetStorage.getWidgetAddressPosition(context, appWidgetId));
    }

    public void previousAddress(Context context, int appWidgetId) {
        List<Address> addressList = ApplicationModules.getAddressList(context);
        int widgetAddressPosition = WidgetStorage.getWidgetAddressPosition(context, appWidgetId);
        DebugLog.logd("[" + appWidgetId + "]: " + widgetAddressPosition);
        if (!addressList.isEmpty()) {
            // Position 0 or -1 wraps to the last index, as does a position past the end. With 3
            // addresses, 0 becomes 2 and 2 becomes 1.
            if (widgetAddressPosition <= 0 || widgetAddressPosition > addressList.size() - 1) {
                Address address = addressList.get(addressList.size() - 1);
                WidgetStorage.saveWidgetAddress(context, appWidgetId, WeatherUtils.getLatLngKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()), addressList.size() - 1);
            } else {
                Address address = addressList.get(widgetAddressPosition - 1);
                WidgetStorage.saveWidgetAddress(context, appWidgetId, WeatherUtils.getLatLngKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng()), widgetAddressPosition - 1);
            }
        }
        WeatherUtils.updateWidgets(context);
        DebugLog.logd("-> [" + appWidgetId + "]: " + WidgetStorage.getWidgetAddressPosition(context, appWidgetId));
    }
}
