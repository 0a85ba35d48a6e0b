/*
 * Shows one address's hourly forecast as a list. onCreateView inflates the layout, bumps the
 * shared ForecastType.viewCount, and calls setupViews. setupViews binds the toolbar, banner and
 * list, reads the hour data, timezone, offset and address name from the fragment arguments under
 * fixed string keys, and builds the list adapter. The caller must set those arguments before the
 * view is created. Each unit or time-format change rebuilds the adapter from the current settings
 * flags rather than changing the existing one.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.adapter.ForecastListAdapter;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.DataHour;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.AdsHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.ForecastType;

import java.util.ArrayList;

public class HourlyForecastFragment extends BaseWeatherFragment {
    private Toolbar toolbar;
    private TextView timeView, addressView;
    private ListView listView;
    private LinearLayout bannerLayout;

    /**
     * Backing list handed to every adapter built here; in this class it is filled only with the
     * DataHour entries copied from hourlyData.
     */
    private ArrayList<Object> listItems = new ArrayList<>();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private String timezone;
    /**
     * Read from KEY_OFFSET; Bundle.getInt gives 0 when the key is absent.
     */
    private int offset = 0;
    private String addressName;
    private ForecastListAdapter adapter;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        // Static counter shared by all instances, raised once for each view this fragment creates.
        ForecastType.viewCount++;
        setupViews();
        return rootView;
    }

    /**
     * Refills listItems in place, so the list object already given to an adapter is kept. A null
     * hourlyData, such as a missing KEY_HOURLY argument, leaves the list unchanged.
     */
    private void updateListItems() {
        if (hourlyData != null) {
            listItems.clear();
            listItems.addAll(hourlyData);
        }
    }

    private void setupViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressView = (TextView) rootView.findViewById(R.id.tv_address_name);
        timeView = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        listView = (ListView) rootView.findViewById(R.id.lvHour);
        bannerLayout = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);

        ((AppCompatActivity)getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity)getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupBanner();
        // The arguments are required: a null bundle fails on the next line. The unchecked cast
        // expects KEY_HOURLY to hold an ArrayList of DataHour.
        Bundle bundle = getArguments();
        hourlyData = (ArrayList<DataHour>) bundle.getSerializable("KEY_HOURLY");
        updateListItems();
        timezone = bundle.getString("KEY_TIMEZONE");
        offset = bundle.getInt("KEY_OFFSET");
        addressName = bundle.getString("KEY_ADDRESS_NAME");

        addressView.setText(addressName);
        timeView.setText(getContext().getString(R.string.title_hourly_weather));

        // Passes the current temperature, distance and time-format flags along with the timezone
        // and offset read above.
        adapter = new ForecastListAdapter(getActivity(), listItems, null, timezone, offset, ForecastType.currentType, isFahrenheitTemperature(), isKmDistance(), is12HourFormat());

        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // With no hourly rows the list is hidden and the host activity's header switches to the
        // search-location background.
        if (listItems.size() == 0) {
            listView.setVisibility(View.GONE);
            mainActivity.setHeaderImage(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
    }

    public void setupBanner() {
        AdsHelper.showBannerAd(bannerLayout, ForecastType.bannerAdView);
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // A new adapter is the only way the changed isFahrenheitTemperature value reaches the
        // rows, since the flag is passed in at construction.
        adapter = new ForecastListAdapter(getActivity(), listItems, null, timezone, offset, ForecastType.currentType, isFahrenheitTemperature(), isKmDistance(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        // Same rebuild as for temperature, so the adapter picks up the new isKmDistance value.
        adapter = new ForecastListAdapter(getActivity(), listItems, null, timezone, offset, ForecastType.currentType, isFahrenheitTemperature(), isKmDistance(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // Same rebuild again, so the adapter picks up the new is12HourFormat value.
        adapter = new ForecastListAdapter(getActivity(), listItems, null, timezone, offset, ForecastType.currentType, isFahrenheitTemperature(), isKmDistance(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
