/*
 * City lists travel as JSON text through parseCities into the ApplicationModules store. Place
 * names are kept in one JSON object in SharedPreference under GEO_PLACES, each as Gson text keyed
 * by "lat,lng". savePlace writes what getSavedPlace reads, so both sides must spell the
 * coordinates the same way: "10.5" and "10.50" are different keys.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.ApplicationModules;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.FamousCity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.GeoPlace;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.LocalCity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The city store's seeding (the famous cities from their asset, and the local cities of the
 * user's country from the same list) and the place names found for coordinates.
 */
public class PlaceStore {
    private static final String GEO_PLACES = "GEO_PLACES";

    private static List<FamousCity> parseCities(String json) {
        try {
            List<FamousCity> cities = new Gson().fromJson(json, new TypeToken<List<FamousCity>>() {
            }.getType());
            // Gson gives null for a null or empty text, such as a failed asset read, so callers
            // always get a list.
            return cities == null ? new ArrayList<>() : cities;
        } catch (JsonSyntaxException e) {
            DebugLog.loge(e);
            return new ArrayList<>();
        }
    }

    public static void insertFamousCities(Context context, String json) {
        ApplicationModules.getInstants().insertFamousCity(context, parseCities(json));
    }

    /**
     * Stores the listed cities of the country as local cities, unless local cities are stored
     * already.
     */
    public static void loadLocalCitiesIfEmpty(Context context, String countryName) {
        ApplicationModules modules = ApplicationModules.getInstants();
        // Any stored local city stops the seeding, so a list already present is never added to
        // here.
        if (!modules.getLocalCities(context).isEmpty()) return;
        List<LocalCity> cities = new ArrayList<>();
        for (FamousCity city : parseCities(WeatherUtils.loadJsonAsset(context, "Famous_Cities"))) {
            if (city.country_name.equalsIgnoreCase(countryName)) {
                // A JSON round trip copies the fields that FamousCity and LocalCity name alike;
                // the country match ignores case, so "vietnam" matches "Vietnam".
                cities.add(new Gson().fromJson(new Gson().toJson(city), LocalCity.class));
            }
        }
        if (!cities.isEmpty()) modules.insertLocalCities(context, cities);
    }

    public static void savePlace(Context context, GeoPlace place) {
        try {
            JSONObject places = new JSONObject(SharedPreference.getString(context, GEO_PLACES, "{}"));
            // The whole map is read, changed and written back; a second place at the same key
            // replaces the first.
            places.put(place.latitude + "," + place.longitude, new Gson().toJson(place));
            SharedPreference.setString(context, GEO_PLACES, places.toString());
        } catch (JSONException e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The place saved for these coordinates, or null.
     */
    public static GeoPlace getSavedPlace(Context context, String latitude, String longitude) {
        try {
            JSONObject places = new JSONObject(SharedPreference.getString(context, GEO_PLACES, "{}"));
            // optString with a null fallback turns a missing key into null rather than an empty
            // text.
            String place = places.optString(latitude + "," + longitude, null);
            return place == null ? null : new Gson().fromJson(place, GeoPlace.class);
        } catch (JSONException e) {
            DebugLog.loge(e);
            return null;
        }
    }
}
