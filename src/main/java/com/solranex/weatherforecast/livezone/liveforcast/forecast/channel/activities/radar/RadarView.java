/*
 * Calls RadarPresenter makes on its screen: unit settings, the shown address, the map URL or
 * offline HTML, and whether paging arrows show. It also takes in the radar-type callback and the
 * drawer's page listener, so one activity handles all of them.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.radar;

import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.base.MvpView;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.fragments.HomeSettingsFragment;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.AppSettings;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Address;

public interface RadarView extends RadarTypeListener, MvpView, HomeSettingsFragment.OnPageSelectedListener {
    void onSettingsLoaded(AppSettings settings);
    void onAddressChanged(Address address);

    void loadRadarUrl(String url);

    void setNavigationVisible(boolean visible);
}
