/*
 * Pages a ViewPager through saved addresses with one WeatherHomeFragment per page. With n > 1
 * addresses it adds a wrap page at each end: page 0 shows the last address, pages 1..n show
 * addresses 0..n-1, and page n+1 shows the first address again. getRealPosition and the refresh
 * methods all use this mapping. Fragments are created lazily in getItem and cached by page number.
 * refreshPage and updateFragment then push an address into a cached fragment without recreating
 * it.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.fragments.WeatherHomeFragment;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Address;

import java.util.ArrayList;

public class DayPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Keyed by page number, not address index. With wrap pages, one address is therefore held by
     * two separate fragments, for example the last address at page 0 and at page n.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();
    private boolean firstLoad = true;

    public DayPagerAdapter(FragmentManager fm, ArrayList<Address> addresses) {
        super(fm);
        // A null list is replaced by an empty one, so later size calls never see null.
        this.addresses = addresses;
        if (this.addresses == null)
            this.addresses = new ArrayList<>();

        resetFragments();
    }

    /**
     * Pre-fills one null slot per page so that getItem sees an empty entry and creates the
     * fragment on first request.
     */
    private void resetFragments() {
        fragments.clear();
        int len = addresses.size();
        // With more than one address, an extra page at each end wraps around to the other end
        if (len > 1) {
            len += 2;
        }
        for (int i = 0; i < len; i++) {
            fragments.put(i, null);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Example with 3 addresses: pages 0..4 map to addresses 2, 0, 1, 2, 0.
        int pos = getRealPosition(position);
        if (fragments.get(position) == null) {
            // The second argument is false only for page 1. Every other page passes true,
            // including the wrap page that shows address 0.
            fragments.put(position, WeatherHomeFragment.newInstance(addresses.get(pos), (position == 1) ? false : true));
        }

        return fragments.get(position);
    }

    /**
     * The pre-increment makes the second test compare against n+1, the trailing wrap page. With
     * one address, the only page is 0, and it maps to len-1 = 0. With no addresses getCount is 0,
     * so this method is not reached through paging.
     */
    public int getRealPosition(int position) {
        int len = addresses.size();
        if (position == 0) {
            position = len - 1;
        } else if (position == ++len) {
            position = 0;
        } else {
            position--;
        }
        return position;
    }

    @Override
    public int getCount() {
        int len = addresses.size();
        return (len > 1) ? len + 2 : len;
    }

    /**
     * Only pages that map to a real address position are refreshed. With n > 1, the wrap pages 0
     * and n+1 are skipped. The flag passed is true for address 0, the reverse of getItem's choice
     * for page 1. It also refreshes the fragment's ad layout.
     */
    public void refreshPage(int position) {
        int len = addresses.size();
        int realPosition;
        boolean real = false;


        if (position == 0){
            realPosition = len - 1;
            // A lone address has no wrap pages, so page 0 is real.
            real = len == 1;
        } else if(position == ++len){
            realPosition = 0;
        } else {
            realPosition = position - 1;
            real = true;
        }



        if (fragments.get(position) != null && real) {
            WeatherHomeFragment day = (WeatherHomeFragment) fragments.get(position);
            day.showAddress(addresses.get(realPosition), (realPosition == 0) ? true : false);
            day.updateAdLayout();
        }
    }


    /**
     * Same page-to-address mapping as refreshPage, but wrap pages are updated too and the ad
     * layout is left alone. Nothing happens for a page whose fragment has not been created yet.
     */
    public void updateFragment(int position) {
        int len = addresses.size();
        int realPosition;
        if (position == 0){
            realPosition = len - 1;
        } else if(position == ++len){
            realPosition = 0;
        } else {
            realPosition = position - 1;
        }


        if (fragments.get(position) != null) {
            WeatherHomeFragment day = (WeatherHomeFragment) fragments.get(position);
            day.showAddress(addresses.get(realPosition), (realPosition == 0) ? true : false);
        }
    }
    public void destroyFragment(int position) {
        try {
            if (fragments.get(position) != null) {
                WeatherHomeFragment day = (WeatherHomeFragment) fragments.get(position);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts real addresses only, without the two wrap pages that getCount adds.
     */
    public int getAddressCount() {
        return addresses == null ? 0 : addresses.size();
    }
}
