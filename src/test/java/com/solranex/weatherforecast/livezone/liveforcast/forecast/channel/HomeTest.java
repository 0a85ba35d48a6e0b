package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.adapter.DayPagerAdapter;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.ApplicationModules;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.Preference;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.fragments.DayListFragment;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.fragments.HourlyForecastFragment;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.fragments.HourlyWeatherFragment;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Address;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.WeatherEntity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The home screen: the pager of places, a place's page, its lists, the drawer and exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    final Context context = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void start() throws Exception {
        StandIn.start();
    }

    @After
    public void stop() {
        if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
        StandIn.stop();
    }

    /** Opens the app with two saved places and waits for page 1's forecast. */
    MainActivity open() throws Exception {
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, context);
        Preference.addDataBase(context, StorageTest.place("Paris, France", 48.8566, 2.3522));
        Preference.addDataBase(context, StorageTest.place("Tokyo, Japan", 35.6762, 139.6503));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        assertTrue(StandIn.idleUntil(() -> text(R.id.tvTemperature).length() > 0));
        return activity;
    }

    /** The view of the page showing. */
    View page(int id) {
        DayPagerAdapter pager = (DayPagerAdapter) activity.getViewPager().getAdapter();
        View page = pager == null ? null : pager.getItem(activity.getViewPager().getCurrentItem()).getView();
        return page == null ? null : page.findViewById(id);
    }

    String text(int id) {
        View view = page(id);
        return view != null && view.isShown() ? ((TextView) view).getText().toString() : "";
    }

    String title() {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void thePagerShowsTheSavedPlacesThenTheAd() throws Exception {
        open();
        DayPagerAdapter pager = (DayPagerAdapter) activity.getViewPager().getAdapter();
        assertEquals(3, pager.getAddressCount());
        assertEquals(5, pager.getCount());
        assertEquals(1, activity.getViewPager().getCurrentItem());
        assertEquals("Paris, France", title());
        Address last = (Address) pager.getItem(3).getArguments().getSerializable("Address");
        assertTrue(last.isAdView());
        assertEquals(activity.getString(R.string.txt_advertisement), last.getFormatted_address());
    }

    @Test
    public void aPageShowsItsPlacesForecastAndRefreshes() throws Exception {
        open();
        WeatherEntity cached = ApplicationModules.getInstants().getWeatherData(context, 48.8566, 2.3522);
        assertEquals(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(cached.getCurrently().getTemperature()))),
                text(R.id.tvTemperature).replaceFirst("^0", ""));
        assertEquals("C", text(R.id.tvTypeTemperature));
        assertEquals(cached.getCurrently().getSummary(), text(R.id.tvSummary));
        assertEquals(48, ((RecyclerView) page(R.id.rvHour)).getAdapter().getItemCount());
        assertEquals(8, ((RecyclerView) page(R.id.rvDay)).getAdapter().getItemCount());
        assertTrue(StandIn.idleUntil(() -> ((LineChart) page(R.id.line_chart_hourly)).getData() != null));

        cached.setUpdatedTime(System.currentTimeMillis() - 20 * 60000);
        ApplicationModules.getInstants().saveWeatherData(context, "48.8566", "2.3522", cached);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) page(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ((DayPagerAdapter) activity.getViewPager().getAdapter()).getItem(1)).onRefresh();
        assertTrue(StandIn.idleUntil(() -> System.currentTimeMillis()
                - ApplicationModules.getInstants().getWeatherData(context, 48.8566, 2.3522).getUpdatedTime() < 60000));
        assertTrue(StandIn.idleUntil(() -> !refresh.isRefreshing()));
    }

    @Test
    public void moreHoursAndMoreDaysOpenTheirListsAndBackReturns() throws Exception {
        open();
        page(R.id.llMoreHour).performClick();
        assertTrue(StandIn.idleUntil(() -> shown() instanceof HourlyForecastFragment));
        ListView hours = (ListView) shown().getView().findViewById(R.id.lvHour);
        assertEquals(48, hours.getAdapter().getCount());
        activity.onBackPressed();
        assertTrue(StandIn.idleUntil(() -> shown() == null));
        assertEquals("Paris, France", title());

        page(R.id.llMoreDay).performClick();
        assertTrue(StandIn.idleUntil(() -> shown() instanceof DayListFragment));
        assertEquals(8, ((ListView) shown().getView().findViewById(R.id.lvDay)).getAdapter().getCount());
        activity.onBackPressed();
        assertTrue(StandIn.idleUntil(() -> shown() == null));
        assertEquals("Paris, France", title());
    }

    @Test
    public void aDayOpensItsHours() throws Exception {
        open();
        RecyclerView days = (RecyclerView) page(R.id.rvDay);
        days.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_day_of_week).performClick();
        assertTrue(StandIn.idleUntil(() -> shown() instanceof HourlyWeatherFragment
                && ((ListView) shown().getView().findViewById(R.id.lvHour)).getAdapter() != null
                && ((ListView) shown().getView().findViewById(R.id.lvHour)).getAdapter().getCount() == 24));
    }

    /** Lets the drawer move: it slides as the screen is drawn. */
    boolean drawerSettles(DrawerLayout drawer, boolean open) throws InterruptedException {
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        return StandIn.idleUntil(() -> {
            activity.getWindow().getDecorView().draw(canvas);
            return drawer.isDrawerOpen(Gravity.START) == open && drawer.isDrawerVisible(Gravity.START) == open;
        });
    }

    @Test
    public void theMenuIconAndBackOpenAndCloseTheDrawer() throws Exception {
        open();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        activity.handleNavigationClick();
        assertTrue(drawerSettles(drawer, true));
        activity.handleNavigationClick();
        assertTrue(drawerSettles(drawer, false));
        activity.handleNavigationClick();
        assertTrue(drawerSettles(drawer, true));
        activity.onBackPressed();
        assertTrue(drawerSettles(drawer, false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeExitingUnlessToldNeverAgain() throws Exception {
        open();
        activity.onBackPressed();
        android.app.Dialog exit = ShadowDialog.getLatestDialog();
        assertNotNull(exit);
        assertTrue(exit.isShowing());
        ((CheckBox) exit.findViewById(R.id.cb_never_show_again)).setChecked(true);
        ((android.support.v7.app.AlertDialog) exit).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIn.idleUntil(() -> !exit.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
