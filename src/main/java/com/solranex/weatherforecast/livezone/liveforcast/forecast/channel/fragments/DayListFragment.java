/*
 * Shows a list of daily forecasts for one location, with the toolbar, a bottom banner and the
 * address label. onCreateView inflates the layout and calls initViews. initViews reads the days,
 * offset, timezone and address from the fragment arguments, copies the days into items and binds
 * them to a ForecastListAdapter. The adapter takes the unit and time-format flags when it is
 * built, so the unit-change callbacks build a new adapter over the same items list.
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
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.DataDay;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.AdsHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.ForecastType;

import java.util.ArrayList;

public class DayListFragment extends BaseWeatherFragment {

    private View rootView;
    private TextView addressView;
    private ListView dayList;
    private Toolbar toolbar;
    private LinearLayout bannerLayout;
    private ForecastListAdapter adapter;
    /**
     * items is the one list object handed to every adapter built here; copyDaysToItems refills it
     * in place instead of replacing it.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private ArrayList<DataDay> days = new ArrayList<>();
    private int offset = 0;
    private String timezone;
    private String addressName;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_day, container, false);
        // Shared static counter, raised each time this fragment creates a view, including any
        // re-creation.
        ForecastType.viewCount++;
        initViews();
        return rootView;
    }

    /**
     * Clears before adding, so a repeat call does not duplicate the days.
     */
    private void copyDaysToItems() {
        items.clear();
        items.addAll(days);
    }

    /**
     * Needs the hosting context to be an AppCompatActivity for the casts below, and needs the
     * arguments bundle to be set.
     */
    private void initViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_daily);
        addressView = (TextView) rootView.findViewById(R.id.tv_address_name);
        dayList = (ListView) rootView.findViewById(R.id.lvDay);
        bannerLayout = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupBanner();
        Bundle bundle = getArguments();
        // If KEY_DAY is absent, days becomes null and the addAll in copyDaysToItems throws.
        days = (ArrayList<DataDay>) bundle.getSerializable("KEY_DAY");
        offset = bundle.getInt("KEY_OFFSET");
        timezone = bundle.getString("KEY_TIMEZONE");
        addressName = bundle.getString("KEY_ADDRESS_NAME");
        addressView.setText(addressName);
        copyDaysToItems();
        adapter = new ForecastListAdapter(getActivity(), null, items, timezone, offset, ForecastType.listMode, isFahrenheitTemperature(), isKmDistance(), is12HourFormat());
        dayList.setAdapter(adapter);
        // An empty list hides the ListView and switches the shared header image through
        // mainActivity.
        if (items.size() == 0) {
            dayList.setVisibility(View.GONE);
            mainActivity.setHeaderImage(R.drawable.bg_search_location);
        } else {
            dayList.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    public void setupBanner() {
        AdsHelper.showBannerAd(bannerLayout, ForecastType.bannerPlacement);
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // The unit flags are passed only to the adapter's constructor, so a new adapter is built
        // rather than notifying the old one.
        adapter = new ForecastListAdapter(getActivity(), null, items, timezone, offset, ForecastType.listMode, isFahrenheitTemperature(), isKmDistance(), is12HourFormat());
        dayList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        adapter = new ForecastListAdapter(getActivity(), null, items, timezone, offset, ForecastType.listMode, isFahrenheitTemperature(), isKmDistance(), is12HourFormat());
        dayList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
