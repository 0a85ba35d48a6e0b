/*
 * Stores city lists, searched addresses and weather responses as JSON strings in shared
 * preferences and reads them back. The two city lists are Gson arrays that are replaced whole. The
 * searched addresses, their name and query indexes, and both weather caches are JSONObjects: each
 * save reads the whole document, changes entries and writes it all back, and each read parses it
 * again, so nothing is kept in memory between calls. searchLocal combines the saved search indexes
 * with both city lists off the main thread and reports the matches to a listener.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;

import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.FamousCity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.LocalCity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Address;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Geometry;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Location;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.search.SearchAddress;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.search.SearchAddressEntity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.WeatherEntity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationModules {
    /**
     * Preference keys for the stored documents; ADDRESS_SEARCHED holds address entries by
     * coordinate key, while ADDRESS_NAME_SEARCH and ADDRESS_KEY_SEARCH map normalized names and
     * past queries to those coordinate keys.
     */
    private static final String FAMOUS_CITIES = "FAMOUS_CITIES_DATA";
    private static final String LOCAL_CITIES = "LOCAL_CITIES_DATA";
    private static final String WEATHER_DATA = "WEATHER_DATA";
    private static final String ADDRESS_SEARCHED = "ADDRESS_SEARCHED";
    private static final String ADDRESS_NAME_SEARCH = "ADDRESS_NAME_SEARCH";
    private static final String ADDRESS_KEY_SEARCH = "ADDRESS_KEY_SEARCH";
    private static final String HOURLY_WEATHER_DATA_BY_TIME = "HOURLY_WEATHER_DATA_BY_TIME";

    /**
     * Created on the first getInstants call; the instance has no fields of its own, so all state
     * lives in the preferences.
     */
    private static ApplicationModules applicationModules;

    public static ApplicationModules getInstants() {
        if (applicationModules == null) {
            applicationModules = new ApplicationModules();
        }
        return applicationModules;
    }

    public interface SearchLocalListener {
        void onSuccess(String key, List<Address> data);
    }

    /**
     * Builds the location list: an entry for the current location first when the
     * KEY_CURRENT_LOCATION flag is on, then the saved favorites from Preference in their stored
     * order.
     */
    public static List<Address> getAddressList(Context context) {
        List<Address> addressList;
        try {
            addressList = new ArrayList<>();
            if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
                Address currentAddress = getCurrentAddress(context);
                // A missing saved address, or one without geometry, is replaced by an empty
                // Address flagged as current, so the current-location slot still sits at index 0
                // before any position is known.
                if (currentAddress == null || currentAddress.getGeometry() == null) {
                    currentAddress = new Address();
                    currentAddress.isCurrentAddress = true;
                }
                addressList.add(currentAddress);
            }
            addressList.addAll(Preference.getAddressList(context));
        } catch (Exception e) {
            DebugLog.loge(e);
            addressList = new ArrayList<>();
        }
        return addressList;
    }

    /**
     * Returns null when reading fails; the exception is only logged.
     */
    public static Address getCurrentAddress(Context context) {
        Address address = null;
        try {
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
            }.getType(), context);
        } catch (Exception e) {
            DebugLog.loge(e);
        }

        return address;
    }

    /**
     * Replaces the whole stored list with the given one; a null context or list leaves the stored
     * JSON unchanged.
     */
    public void insertLocalCities(Context context, List<LocalCity> cities) {
        if (context != null && cities != null) {
            String json = new Gson().toJson(cities);
            SharedPreference.setString(context, LOCAL_CITIES, json);
        }
    }

    /**
     * Overwrites rather than merges, like insertLocalCities, so passing an empty list stores an
     * empty array.
     */
    public void insertFamousCity(Context context, List<FamousCity> cities) {
        if (context != null && cities != null) {
            String json = new Gson().toJson(cities);
            DebugLog.logd("cities: " + cities.size());
            SharedPreference.setString(context, FAMOUS_CITIES, json);
        }
    }

    /**
     * Returns an empty list for a null context or when nothing has been stored; malformed JSON is
     * ignored and also gives the empty list, while other exception types propagate.
     */
    public List<LocalCity> getLocalCities(Context context) {
        List<LocalCity> listCountry = new ArrayList<>();
        try {
            String jsonData = null;
            if (context != null) {
                jsonData = SharedPreference.getString(context, LOCAL_CITIES, "");

                if (jsonData.isEmpty()) {
                    return listCountry;
                }
            }
            // Only reached with a non-empty string: a null context leaves jsonData null, and an
            // empty string has already returned.
            if (jsonData != null && !jsonData.isEmpty()) {
                Type token = new TypeToken<List<LocalCity>>() {
                }.getType();
                listCountry = new Gson().fromJson(jsonData, token);
            }
        } catch (JsonSyntaxException ignored) {
        }
        return listCountry;
    }

    /**
     * Same read as getLocalCities, except that any exception is logged and turns into the empty
     * list.
     */
    public List<FamousCity> getFamousCities(Context context) {
        List<FamousCity> listCountry = new ArrayList<>();
        try {
            String jsonData = null;
            if (context != null) {
                jsonData = SharedPreference.getString(context, FAMOUS_CITIES, "");

                if (jsonData.isEmpty()) {
                    return listCountry;
                }
            }
            if (jsonData != null && !jsonData.isEmpty()) {
                Type token = new TypeToken<List<FamousCity>>() {
                }.getType();
                listCountry = new Gson().fromJson(jsonData, token);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return listCountry;
    }

    /**
     * Runs the search on AsyncTask's parallel executor and delivers the matches on the main
     * thread; the query is passed back with the list so a listener can pair each answer with its
     * query when searches overlap.
     */
    public void searchLocal(final Context context, final String txtSearch, final SearchLocalListener listener) {
        AsyncTaskCompat.executeParallel(new AsyncTask<Object, Object, List<Address>>() {
            @Override
            protected List<Address> doInBackground(Object... objects) {

                List<Address> result = new ArrayList<>();
                // Previously searched addresses go first, then famous cities, then local cities; a
                // place found in more than one source appears once per source.
                searchAddressHaveBeenSearchedInLocal(context, txtSearch, result);

                List<FamousCity> famousCities = getFamousCities(context);
                List<LocalCity> localCities = getLocalCities(context);

                for (int i = 0; i < famousCities.size(); i++) {
                    // A city matches when the normalized query starts a word of its search_name; a
                    // blank query matches nothing here or in the searched-address pass, so it
                    // gives an empty list.
                    if (isMatch(famousCities.get(i).search_name, WeatherUtils.normalize(txtSearch))) {
                        Address address = new Address();
                        Location location = new Location(famousCities.get(i).latitude, famousCities.get(i).longitude);
                        address.setFormatted_address(famousCities.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        result.add(address);
                    }
                }

                for (int i = 0; i < localCities.size(); i++) {
                    if (isMatch(localCities.get(i).search_name, WeatherUtils.normalize(txtSearch))) {
                        Address address = new Address();
                        Location location = new Location(localCities.get(i).latitude, localCities.get(i).longitude);
                        address.setFormatted_address(localCities.get(i).address_name);
                        address.setGeometry(new Geometry(location));
                        result.add(address);
                    }
                }

                return result;
            }

            @Override
            protected void onPostExecute(List<Address> addressList) {
                super.onPostExecute(addressList);
                // With a null listener the search still runs and its result is discarded.
                if (listener != null) {
                    listener.onSuccess(txtSearch, addressList);
                }
            }
        });
    }

    /**
     * Looks the query up in both saved indexes (normalized address name to coordinate key, and
     * normalized past query to coordinate key), then turns each matched key's stored entry into an
     * Address appended to result.
     */
    public void searchAddressHaveBeenSearchedInLocal(Context context, String text, List<Address> result) {
        try {
            JSONObject root = getAddressSearched(context);
            // Coordinate keys go into a set, so an address reached through both its name and a
            // past query is added once; the set's iteration order decides the order in result.
            Set<String> hashSet = new HashSet<>();
            String rootNames = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
            String keyNames = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");

            JSONObject rootName = new JSONObject(rootNames);
            JSONObject rootKey = new JSONObject(keyNames);

            Iterator<String> iterator = rootName.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (isMatch(key, WeatherUtils.normalize(text))) {
                    hashSet.add(rootName.getString(key));
                }
            }
            iterator = rootKey.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (isMatch(key, WeatherUtils.normalize(text))) {
                    hashSet.add(rootKey.getString(key));
                }
            }

            DebugLog.loge("hashSet: " + hashSet);
            for (String v : hashSet) {
                try {
                    Type token = new TypeToken<SearchAddressEntity>() {
                    }.getType();
                    // A coordinate key with no entry in ADDRESS_SEARCHED throws JSONException,
                    // which skips only that key.
                    SearchAddressEntity searchAddressEntity = new Gson().fromJson(String.valueOf(root.getJSONObject(v)), token);
                    Address address = new Address();
                    Location location = new Location(searchAddressEntity.latitude, searchAddressEntity.longitude);
                    address.setFormatted_address(searchAddressEntity.address_name);
                    address.setGeometry(new Geometry(location));
                    result.add(address);
                } catch (JSONException e) {
                    DebugLog.loge(e);
                }
            }
        } catch (Exception e) {
            // Errors outside the per-key loop, such as unparseable index JSON, are logged and
            // leave result holding whatever was added before.
            DebugLog.loge(e);
        }
    }

    // True when the trimmed text starts one of the words in current; an empty text starts none
    private boolean isMatch(String current, String text) {
        if (text.trim().isEmpty()) return false;
        current = " " + current.toLowerCase();
        text = " " + text.toLowerCase().trim();

        // The leading spaces turn contains into a word-start test: current "ha noi" with text "no"
        // checks " ha noi" for " no", which is true, while text "oi" looks for " oi", which is not
        // found, so false.
        return current.contains(text);
    }

    /**
     * Indexes every result of a search response under its coordinate key and records two lookups
     * to it: its normalized address name and the normalized query that found it.
     */
    public void saveAddressSearched(Context context, SearchAddress searchAddress) {
        try {
            if (context != null && searchAddress != null && searchAddress.results != null) {
                String data = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
                String rootNames = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
                String keyNames = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");
                JSONObject rootData = new JSONObject(data);
                JSONObject nameData = new JSONObject(rootNames);
                JSONObject keySearchData = new JSONObject(keyNames);
                for (int i = 0; i < searchAddress.results.size(); i++) {
                    String jsonData = new Gson().toJson(searchAddress.results.get(i));
                    // The key joins latitude and longitude with "ll", for example 21.02 and 105.85
                    // give "21.02ll105.85"; saving the same place again replaces its entry instead
                    // of adding one.
                    String key = searchAddress.results.get(i).latitude + "ll" + searchAddress.results.get(i).longitude;
                    rootData.put(key.trim(), new JSONObject(jsonData));
                    nameData.put(WeatherUtils.normalize(searchAddress.results.get(i).address_name), key.trim());
                    // The same normalized query is written for every result, so after the loop it
                    // points only at the last result's key; earlier results stay reachable through
                    // their names.
                    keySearchData.put(WeatherUtils.normalize(searchAddress.key), key.trim());
                }
                DebugLog.logd("rootData: " + rootData);
                DebugLog.logd("mapAddressName: " + nameData);
                DebugLog.logd("mapKeySearch: " + keySearchData);
                // The three documents are written one after another, each replacing its previous
                // value in full.
                SharedPreference.setString(context, ADDRESS_SEARCHED, rootData.toString());
                SharedPreference.setString(context, ADDRESS_NAME_SEARCH, nameData.toString());
                SharedPreference.setString(context, ADDRESS_KEY_SEARCH, keySearchData.toString());
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Returns an empty JSONObject for a null context or unparseable data and never null, so
     * searchAddressHaveBeenSearchedInLocal can call getJSONObject on it directly.
     */
    public JSONObject getAddressSearched(Context context) {
        if (context != null) {
            try {
                String data = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
                return new JSONObject(data);
            } catch (Exception ignored) {
            }
        }
        return new JSONObject();
    }

    /**
     * Caches one response under a "lat,lng" key; each value goes through String.valueOf and
     * Double.parseDouble, so Integer 21, Double 21.0 and String "21" all become "21.0".
     */
    public void saveWeatherData(Context context, Object lat, Object lng, WeatherEntity weatherEntity) {
        if (context != null && weatherEntity != null) {
            try {
                String data = SharedPreference.getString(context, WEATHER_DATA, "{}");
                JSONObject rootData = new JSONObject(data);

                // A value that is not a number throws NumberFormatException here, which is logged,
                // and nothing is saved.
                String key = Double.parseDouble(String.valueOf(lat)) + "," + Double.parseDouble(String.valueOf(lng));
                DebugLog.logd("saveWeatherData: " + key);

                String jsonData = new Gson().toJson(weatherEntity);
                // An entry under the same key is replaced; no method here removes weather entries,
                // so the document gains one entry per new key.
                rootData.put(key, new JSONObject(jsonData));

                SharedPreference.setString(context, WEATHER_DATA, rootData.toString());
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Stores under the caller's key exactly as given, without the numeric normalization, so only
     * getWeatherData(context, key) with the identical string finds it, or the coordinate lookup if
     * that string equals its "lat,lng" form.
     */
    public void saveWeatherData(Context context, String key, WeatherEntity weatherEntity) {
        if (context != null && weatherEntity != null) {
            try {
                String data = SharedPreference.getString(context, WEATHER_DATA, "{}");
                JSONObject rootData = new JSONObject(data);

                DebugLog.logd("saveWeatherData: " + key);

                String jsonData = new Gson().toJson(weatherEntity);
                rootData.put(key, new JSONObject(jsonData));

                SharedPreference.setString(context, WEATHER_DATA, rootData.toString());
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    public void saveWeatherData(Context context, Object lat, Object lng, String jsonData) {
        // Null or empty text is skipped, and text that is not a JSON object makes new JSONObject
        // throw, which is logged with nothing saved.
        if (context != null && jsonData != null && !jsonData.isEmpty()) {
            try {
                String data = SharedPreference.getString(context, WEATHER_DATA, "{}");
                JSONObject rootData = new JSONObject(data);

                // Keyed through Double.parseDouble, as getWeatherData(lat, lng) looks it up.
                rootData.put(Double.parseDouble(String.valueOf(lat)) + "," + Double.parseDouble(String.valueOf(lng)), new JSONObject(jsonData));

                SharedPreference.setString(context, WEATHER_DATA, rootData.toString());
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Rebuilds the same normalized "lat,lng" key as saveWeatherData, so coordinates saved as
     * Strings are found with Doubles; returns null for a null context, a missing key or any parse
     * failure.
     */
    public WeatherEntity getWeatherData(Context context, Object lat, Object lng) {
        if (context != null) {
            try {
                String data = SharedPreference.getString(context, WEATHER_DATA, "{}");
                JSONObject rootData = new JSONObject(data);
                String key = Double.parseDouble(String.valueOf(lat)) + "," + Double.parseDouble(String.valueOf(lng));
                if (rootData.has(key)) {
                    DebugLog.logd("Exist data for: " + key);
                    Type token = new TypeToken<WeatherEntity>() {
                    }.getType();
                    // String.valueOf of the stored JSONObject gives its JSON text, which Gson maps
                    // back onto WeatherEntity.
                    WeatherEntity weatherEntity = new Gson().fromJson(String.valueOf(rootData.get(key)), token);
                    return weatherEntity;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Compares the key exactly as given; any failure returns null, the same as a miss.
     */
    public WeatherEntity getWeatherData(Context context, String key) {
        if (context != null) {
            try {
                String data = SharedPreference.getString(context, WEATHER_DATA, "{}");
                JSONObject rootData = new JSONObject(data);
                if (rootData.has(key)) {
                    DebugLog.logd("Exist data for: " + key);
                    Type token = new TypeToken<WeatherEntity>() {
                    }.getType();
                    WeatherEntity weatherEntity = new Gson().fromJson(String.valueOf(rootData.get(key)), token);
                    return weatherEntity;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Hourly cache in its own document, keyed by String.valueOf(id), so Integer 5, Long 5 and
     * String "5" share an entry but Double 5.0 ("5.0") does not.
     */
    public void saveHourlyWeatherData(Context context, Object id, WeatherEntity weatherEntity) {
        if (context != null && weatherEntity != null) {
            try {
                String data = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
                JSONObject rootData = new JSONObject(data);

                String key = String.valueOf(id);
                DebugLog.logd("saveWeatherData: " + key);

                String jsonData = new Gson().toJson(weatherEntity);
                rootData.put(key, new JSONObject(jsonData));

                SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, rootData.toString());
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Reads with the same String.valueOf key as saveHourlyWeatherData; returns null for a null
     * context, a missing id or a parse failure.
     */
    public WeatherEntity getHourlyWeatherData(Context context, Object id) {
        if (context != null) {
            try {
                String data = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
                JSONObject rootData = new JSONObject(data);
                String key = String.valueOf(id);
                if (rootData.has(key)) {
                    DebugLog.logd("Exist data for: " + key);
                    Type token = new TypeToken<WeatherEntity>() {
                    }.getType();
                    WeatherEntity weatherEntity = new Gson().fromJson(String.valueOf(rootData.get(key)), token);
                    return weatherEntity;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
