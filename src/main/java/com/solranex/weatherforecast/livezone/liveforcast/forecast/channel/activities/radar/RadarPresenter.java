/*
 * Keeps the saved addresses, the chosen index and that address's coordinates, and turns the saved
 * radar type, position and units into a map URL for the view. Most paths re-read the list from
 * ApplicationModules first, so edits made on other screens show up. Each selection path (first
 * load, by name, next, previous) ends in showAddressAtIndex, which saves the coordinates, reloads
 * the map and then reports the address. refreshRadarMap always reloads units first, so the view's
 * onSettingsLoaded fires before loadRadarUrl.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.radar;

import android.content.Context;

import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.base.BasePresenter;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.radar.RadarTypeRepository;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.ApplicationModules;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.AppSettings;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Address;

import java.util.ArrayList;
import java.util.List;

public class RadarPresenter extends BasePresenter<RadarView> {
    private AppSettings settings;
    private List<Address> addresses = new ArrayList<>();
    /**
     * Starts as the id from the intent and is then recomputed from each shown address's
     * coordinates.
     */
    private String locationKey = "";
    /**
     * Latitude and longitude stay 0 until an address is shown, so a refresh before then builds its
     * URL for 0,0.
     */
    private double latitude = 0;
    private double longitude = 0;
    /**
     * Index into addresses; showAddressAtIndex clamps it to the last entry and next/previous wrap
     * it.
     */
    private int addressIndex = 0;
    private String temperatureUnit = "";
    private String speedUnit = "";
    private Context context;


    public RadarPresenter(Context context, String addressId) {
        this.locationKey = addressId;
        this.context = context;
    }


    @Override
    public void detachView() {
        super.detachView();
    }

    public void refreshRadarMap() {
        loadUnitSettings();
        // The radar type comes from preferences on each call, so a newly saved type shows on the
        // next refresh; the URL is built even with no view attached.
        String radarUrl = RadarTypeRepository.buildRadarUrl(PreferenceHelper.getRadarType(context), latitude, longitude, settings);
        if (getView() != null) getView().loadRadarUrl(radarUrl);
    }

    public void selectCurrentAddress() {
        Address address = null;
        loadUnitSettings();
        updateAddressList();
        // An empty starting key shows the first address; a key that no address matches shows
        // nothing.
        if (addresses != null) {
            if (locationKey.isEmpty()) {
                addressIndex = 0;
                showAddressAtIndex();
            } else {
                for (int i = 0; i < addresses.size(); i++) {
                    address = addresses.get(i);
                    if (address != null) {
                        try {
                            // Keys are rebuilt from each address's coordinates and compared with
                            // the starting key; an address whose geometry throws is skipped.
                            String key = WeatherUtils.getLocationKey(address.getGeometry().getLocation().getLat(), address.getGeometry().getLocation().getLng());
                            if (key.equals(locationKey)) {
                                addressIndex = i;
                                showAddressAtIndex();
                                return;
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }
    }

    public void updateAddressList() {
        addresses = ApplicationModules.getAddressList(context);
        if (getView() != null && addresses != null) {
            // Arrows appear only for two or more addresses; with one, paging would just reload the
            // same place.
            if (addresses.size() > 1) {
                getView().setNavigationVisible(true);
            } else {
                getView().setNavigationVisible(false);
            }
        }
    }

    public void showAddressAtIndex() {
        Address address;
        try {
            if (!addresses.isEmpty()) {
                // The clamp uses the list held before it is re-read, for example 3 addresses with
                // index 5 become index 2. Any exception is swallowed and leaves the previous
                // position and map in place.
                if (addressIndex >= addresses.size()) addressIndex = addresses.size() - 1;
                addresses = ApplicationModules.getAddressList(context);
                address = addresses.get(addressIndex);
                this.latitude = address.getGeometry().getLocation().getLat();
                this.longitude = address.getGeometry().getLocation().getLng();
                locationKey = WeatherUtils.getLocationKey(this.latitude, this.longitude);
                // The map reloads before onAddressChanged, so the URL is requested before the
                // label changes.
                refreshRadarMap();
                if (getView() != null) getView().onAddressChanged(address);
            }
        } catch (Exception ex) {

        }
    }

    public String getFirstAddressName() {
        addresses = ApplicationModules.getAddressList(context);
        // Returns an empty string when nothing is saved.
        if (!addresses.isEmpty())
            return addresses.get(0).getFormatted_address();
        else return "";
    }

    public void selectAddressByName(String formattedAddress) {
        updateAddressList();
        // Needs an attached view. If no name matches, the index is unchanged and the address
        // already at that index is shown again.
        if (addresses != null && formattedAddress != null && getView() != null) {
            for (int i = 0; i < addresses.size(); i++) {
                Address address = addresses.get(i);
                if (address.getFormatted_address().equals(formattedAddress)) {
                    addressIndex = i;
                    break;
                }
            }
            showAddressAtIndex();
        }
    }

    public void nextAddress() {
        addresses = ApplicationModules.getAddressList(context);
        if (addresses != null && !addresses.isEmpty() && getView() != null) {
            // Wraps around: with 3 addresses, next from index 2 goes to 0.
            if (addressIndex < addresses.size() - 1)
                addressIndex++;
            else addressIndex = 0;
            showAddressAtIndex();
        }
    }

    public void previousAddress() {
        addresses = ApplicationModules.getAddressList(context);
        if (addresses != null && !addresses.isEmpty() && getView() != null) {
            // Wraps around: previous from index 0 goes to the last index, 2 for three addresses.
            if (addressIndex > 0)
                addressIndex--;
            else addressIndex = addresses.size() - 1;
            showAddressAtIndex();
        }
    }

    private void loadUnitSettings() {
        // Boolean.parseBoolean is true only for "true" in any case, so a missing or other value
        // gives Celsius and, below, Mph.
        boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        if (isFahrenheit)
            temperatureUnit = "F";
        else temperatureUnit = "C";
        boolean isKmDistance = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", context));
        if (isKmDistance)
            speedUnit = "Kmh";
        else speedUnit = "Mph";
        // A new AppSettings is built and pushed to the view on every call.
        settings = new AppSettings(temperatureUnit, speedUnit);
        if (getView() != null) getView().onSettingsLoaded(settings);
    }
}
