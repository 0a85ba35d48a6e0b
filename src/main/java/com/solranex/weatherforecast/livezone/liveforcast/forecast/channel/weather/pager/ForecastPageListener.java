package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.pager;

import android.support.v4.view.ViewPager;

import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.adapter.DayPagerAdapter;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Address;

import java.util.ArrayList;

/**
 * Shows the place of the page that is selected, and moves from a wrap-around page at either end
 * to the real page it copies once the pager settles.
 */
public class ForecastPageListener implements ViewPager.OnPageChangeListener {
    private final ViewPager viewPager;
    private final DayPagerAdapter adapter;
    private final ArrayList<Address> addresses;

    public ForecastPageListener(ViewPager viewPager, DayPagerAdapter adapter, ArrayList<Address> addresses) {
        this.viewPager = viewPager;
        this.adapter = adapter;
        this.addresses = addresses;
        viewPager.post(() -> onPageSelected(viewPager.getCurrentItem()));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
        // The page's fragment is made when the pager lays it out, so it is shown after that.
        viewPager.post(() -> adapter.updateFragment(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state != ViewPager.SCROLL_STATE_IDLE || addresses.size() < 2) return;
        int position = viewPager.getCurrentItem();
        if (position == 0) {
            viewPager.setCurrentItem(addresses.size(), false);
        } else if (position == addresses.size() + 1) {
            viewPager.setCurrentItem(1, false);
        }
    }
}
