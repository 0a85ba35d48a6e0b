/*
 * Keeps the user's saved addresses as one Gson JSON array under WEATHER_LIST in the private
 * preferences file named by PREFS_NAME. Each change reads the full list through getAddressList,
 * edits that copy and writes the whole array back with saveDataBase, so the stored array is the
 * only state.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Address;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Preference {
    public static final String PREFS_NAME = "com.droidteam.weather.WEATHER_APP";
    public static final String WEATHER_LIST = "WEATHER_LIST";

    public static void saveDataBase(Context context, List<Address> favorites) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();

        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(favorites);

        editor.putString(WEATHER_LIST, jsonFavorites);

        // commit writes synchronously before returning; its boolean result is not checked.
        editor.commit();
    }


    public static void addDataBase(Context context, Address city) {
        List<Address> favorites = getAddressList(context);
        if (favorites == null)
            favorites = new ArrayList<Address>();
        // New addresses go at the end, so the positions used by removeDataBase follow insertion
        // order.
        favorites.add(city);
        saveDataBase(context, favorites);
    }

    public static void removeDataBase(Context context, int pos) {
        List<Address> favorites = getAddressList(context);
        if (favorites != null) {
            // An out-of-range pos throws IndexOutOfBoundsException before anything is saved.
            favorites.remove(pos);
            saveDataBase(context, favorites);
        }
    }

    public static void removeAddressInDB(Context context, String addressName) {
        List<Address> favorites = getAddressList(context);
        if (favorites != null) {
            // Removes only the first address whose formatted address equals addressName; the list
            // is written back even when nothing matched.
            for (int i = 0; i < favorites.size(); i++) {
                Address address = favorites.get(i);
                if (address.getFormatted_address().equals(addressName)) {
                    favorites.remove(i);
                    break;
                }
            }
            saveDataBase(context, favorites);
        }
    }

    public static ArrayList<Address> getAddressList(Context context) {
        SharedPreferences settings;
        List<Address> favorites;

        settings = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        // With no stored key a new empty list is returned, so callers get an empty list rather
        // than null before anything has been saved.
        if (settings.contains(WEATHER_LIST)) {
            String jsonFavorites = settings.getString(WEATHER_LIST, null);
            Gson gson = new Gson();
            Address[] favoriteItems = gson.fromJson(jsonFavorites,
                    Address[].class);

            // Arrays.asList is fixed-size, so copying into an ArrayList is what lets callers add
            // and remove items.
            favorites = Arrays.asList(favoriteItems);
            favorites = new ArrayList<Address>(favorites);
        } else
            return new ArrayList<Address>();

        return (ArrayList<Address>) favorites;
    }
}
