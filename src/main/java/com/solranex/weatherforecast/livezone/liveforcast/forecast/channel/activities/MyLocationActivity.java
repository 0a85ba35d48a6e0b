/*
 * Lists the saved places and searches for new ones. Typing runs search, which at once shows the
 * stored cities that match and, when the device is online, also asks the geocoder. Each answer is
 * kept only if its text is still the current query, and the geocoder's answer is also cached under
 * that text. Results are merged without duplicate names. Picking a saved place or a result ends
 * the screen through finishWith, which also reports whether the saved list changed; back ends it
 * the same way with no place.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.adapter.LocationAdapter;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.adapter.LocationListAdapter;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.ApplicationModules;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.Preference;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Address;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.search.SearchAddress;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.search.SearchAddressEntity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.ApiUrls;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.HttpRequester;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The places screen: the saved places (tap one to show it, delete one or, in edit mode, several),
 * and a search over the stored cities and the geocoder; a place chosen from the results is saved.
 * It returns KEY_ADDRESS_LIST_BE_CHANGED when the saved list changed and KEY_FORMATTED_ADDRESS
 * with the place to show.
 */
public class MyLocationActivity extends BaseActivity implements LocationAdapter.OnLocationActionListener {
    private final ArrayList<Address> savedAddresses = new ArrayList<>();
    private final ArrayList<Address> results = new ArrayList<>();
    private LocationAdapter savedAdapter;
    private LocationListAdapter resultAdapter;
    private RecyclerView savedList;
    private ListView resultList;
    private TextView deleteButton;
    /**
     * The latest search text; both async callbacks compare against it and drop answers for text
     * the user has since changed.
     */
    private String query = "";
    /**
     * Set once a place is saved or the adapter reports a change, and reported as
     * KEY_ADDRESS_LIST_BE_CHANGED however the screen is left.
     */
    private boolean listChanged;
    private boolean editMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        savedList = (RecyclerView) findViewById(R.id.rv_my_location);
        resultList = (ListView) findViewById(R.id.lv_search_location);
        deleteButton = (TextView) findViewById(R.id.tv_delete_location);
        final TextView editButton = (TextView) findViewById(R.id.tv_edit_location);
        EditText searchText = (EditText) findViewById(R.id.et_search_location);

        // Fills the list that is handed to the adapter below; onDataChanged later refills this
        // same list and notifies the adapter.
        savedAddresses.addAll(Preference.getAddressList(this));
        savedAdapter = new LocationAdapter(this, savedAddresses, false,
                (view, position, onLong) -> finishWith(savedAddresses.get(position).getFormatted_address()), this);
        savedList.setLayoutManager(new LinearLayoutManager(this));
        savedList.setAdapter(savedAdapter);
        resultAdapter = new LocationListAdapter(this, results, (view, position, onLong) -> choose(results.get(position)));
        resultList.setAdapter(resultAdapter);

        // Toggles edit mode; the delete button is visible only while editing.
        editButton.setOnClickListener(v -> {
            editMode = !editMode;
            savedAdapter.setEditMode(editMode);
            editButton.setText(editMode ? R.string.done : R.string.edit);
            deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        });
        deleteButton.setOnClickListener(v -> {
            // Does nothing while no saved place is selected.
            if (!savedAdapter.isSelectionEmpty()) savedAdapter.confirmDelete(-1);
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
    }

    /**
     * Shows the stored cities that match at once, then adds the geocoder's matches when online.
     */
    private void search(final String text) {
        query = text;
        results.clear();
        resultAdapter.notifyDataSetChanged();
        // Blank or whitespace-only text ends the search: the saved list shows again and no lookup
        // is made. The results were already cleared above, so the previous text's results never
        // linger.
        boolean searching = !text.trim().isEmpty();
        resultList.setVisibility(searching ? View.VISIBLE : View.GONE);
        savedList.setVisibility(searching ? View.GONE : View.VISIBLE);
        if (!searching) return;
        ApplicationModules.getInstants().searchLocal(this, text, (key, data) -> {
            // Example: typing "Par" and then "Pari" sets query to "Pari", so a late local answer
            // keyed "Par" is dropped.
            if (key.equals(query)) addResults(data);
        });
        if (WeatherUtils.isNetworkConnected(this)) {
            new HttpRequester().sendGetRequest(ApiUrls.geocodeAddressUrl(text), "SEARCH_ADDRESS", true,
                    (success, response) -> {
                        // The same staleness check for the geocoder; any response that is not a
                        // String is ignored.
                        if (text.equals(query) && response instanceof String) onGeocoded(text, (String) response);
                    });
        }
    }

    private void onGeocoded(String text, String response) {
        try {
            JsonObject body = new Gson().fromJson(response, JsonObject.class);
            // Any failure from here on, such as a missing results array or an address without
            // geometry, is caught and logged; results added before it stay shown, but nothing is
            // cached.
            List<Address> found = Arrays.asList(new Gson().fromJson(body.get("results"), Address[].class));
            addResults(found);
            // Caches the answer under the exact search text, keeping each place as its name,
            // latitude and longitude.
            SearchAddress searchAddress = new SearchAddress();
            searchAddress.key = text;
            searchAddress.results = new ArrayList<>();
            for (Address address : found) {
                SearchAddressEntity entity = new SearchAddressEntity();
                entity.address_name = address.getFormatted_address();
                entity.latitude = address.getGeometry().getLocation().getLat();
                entity.longitude = address.getGeometry().getLocation().getLng();
                searchAddress.results.add(entity);
            }
            ApplicationModules.getInstants().saveAddressSearched(this, searchAddress);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Adds the places not listed yet, by name.
     */
    private void addResults(List<Address> found) {
        // Names are compared ignoring case, against results as it grows, so duplicates inside
        // found are dropped too. Example: with results holding "Paris, France" and found being
        // ["paris, france", "Lyon", "LYON"], only "Lyon" is added.
        for (Address address : found) {
            boolean listed = false;
            for (Address result : results) {
                listed |= result.getFormatted_address().equalsIgnoreCase(address.getFormatted_address());
            }
            if (!listed) results.add(address);
        }
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * Saves the place unless it is saved already, and shows it.
     */
    private void choose(Address address) {
        // A place already saved (same name, ignoring case) is not saved again and listChanged is
        // left as it was; the saved entry's own spelling is returned.
        for (Address saved : savedAddresses) {
            if (saved.getFormatted_address().equalsIgnoreCase(address.getFormatted_address())) {
                finishWith(saved.getFormatted_address());
                return;
            }
        }
        Preference.addDataBase(this, address);
        listChanged = true;
        finishWith(address.getFormatted_address());
    }

    private void finishWith(String formattedAddress) {
        Intent data = new Intent();
        // The result is RESULT_OK even on back. A null place leaves KEY_FORMATTED_ADDRESS out, so
        // a pick differs from a plain return.
        if (listChanged) data.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", true);
        if (formattedAddress != null) data.putExtra("KEY_FORMATTED_ADDRESS", formattedAddress);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onDataChanged() {
        // Reloads the saved list from Preference instead of editing it in place, so the screen
        // matches what is stored.
        listChanged = true;
        savedAddresses.clear();
        savedAddresses.addAll(Preference.getAddressList(this));
        savedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFragmentBack() {
        // Back ends the screen with no place, but still reports a changed list.
        finishWith(null);
    }
}
