/*
 * Robolectric tests drive the home activity through the inherited open() helper and check the
 * places pager, one place's forecast page, the hour and day lists, the drawer, the exit dialog,
 * the lock-screen padlock, the share and rate buttons and the minute clock. Each test opens the
 * activity first and then reads views through the inherited page(), text(), title() and shown()
 * helpers. Work that finishes later is awaited with StandIn.idleUntil, and most tests assert its
 * boolean result. Saved places come from Preference and cached forecasts from ApplicationModules,
 * which some tests read or rewrite before acting.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel;

import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;
import org.robolectric.RuntimeEnvironment;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service.ServiceLockScreen;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.DateUtils;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import static org.robolectric.Shadows.shadowOf;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.github.mikephil.charting.charts.LineChart;
import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.adapter.DayPagerAdapter;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.ApplicationModules;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.Preference;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.fragments.DayListFragment;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.fragments.HourlyForecastFragment;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.fragments.HourlyWeatherFragment;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Address;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.DataHour;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.WeatherEntity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The home screen: the pager of places, a place's page, its lists, the drawer and exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

    @Test
    public void thePagerShowsTheSavedPlacesThenTheAd() throws Exception {
        // The adapter holds three saved places but reports five pages. Page index 3 carries an
        // Address flagged as an ad, labelled with the advertisement string. The pager opens on
        // index 1, whose title is Paris, France.
        open();
        DayPagerAdapter pager = (DayPagerAdapter) activity.getViewPager().getAdapter();
        assertEquals(3, pager.getAddressCount());
        assertEquals(5, pager.getCount());
        assertEquals(1, activity.getViewPager().getCurrentItem());
        assertEquals("Paris, France", title());
        Address last = (Address) pager.getItem(3).getArguments().getSerializable("Address");
        assertTrue(last.isAdView());
        assertEquals(activity.getString(R.string.txt_advertisement), last.getFormatted_address());
        // dialogTitled returning null means no dialog with the network-not-found title appeared
        // while the screen opened.
        assertEquals(null, dialogTitled(activity.getString(R.string.network_not_found)));
    }

    @Test
    public void aPageShowsItsPlacesForecastAndRefreshes() throws Exception {
        open();
        // The cached forecast for Paris is read back so the page can be compared with it. Its
        // Fahrenheit temperature, converted and rounded, must match the Celsius text: 41°F gives
        // 5, and the shown "05" loses its single leading zero to become "5".
        WeatherEntity cached = ApplicationModules.getInstants().getWeatherData(context, 48.8566, 2.3522);
        assertEquals(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(cached.getCurrently().getTemperature()))),
                text(R.id.tvTemperature).replaceFirst("^0", ""));
        assertEquals("C", text(R.id.tvTypeTemperature));
        assertEquals(cached.getCurrently().getSummary(), text(R.id.tvSummary));
        // The 48 hourly rows and 8 daily rows come from the cached forecast. The chart fills
        // later, so the test polls for its data instead of reading it at once.
        assertEquals(48, ((RecyclerView) page(R.id.rvHour)).getAdapter().getItemCount());
        assertEquals(8, ((RecyclerView) page(R.id.rvDay)).getAdapter().getItemCount());
        assertTrue(StandIn.idleUntil(() -> ((LineChart) page(R.id.line_chart_hourly)).getData() != null));

        // Moving updatedTime 20 minutes back (20 * 60000 = 1,200,000 ms) lets a new save after
        // onRefresh be told apart, because the wait below passes only once the stored time is
        // under 60000 ms old.
        cached.setUpdatedTime(System.currentTimeMillis() - 20 * 60000);
        ApplicationModules.getInstants().saveWeatherData(context, "48.8566", "2.3522", cached);
        // The fragment at pager index 1 is itself the OnRefreshListener, so calling onRefresh on
        // it stands in for a pull gesture on that page. The spinner must then stop.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) page(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ((DayPagerAdapter) activity.getViewPager().getAdapter()).getItem(1)).onRefresh();
        assertTrue(StandIn.idleUntil(() -> System.currentTimeMillis()
                - ApplicationModules.getInstants().getWeatherData(context, 48.8566, 2.3522).getUpdatedTime() < 60000));
        assertTrue(StandIn.idleUntil(() -> !refresh.isRefreshing()));
    }

    @Test
    public void moreHoursAndMoreDaysOpenTheirListsAndBackReturns() throws Exception {
        open();
        // Tapping "more hours" shows an HourlyForecastFragment listing all 48 hours. Back removes
        // it, so shown() returns null and the title is Paris again.
        page(R.id.llMoreHour).performClick();
        assertTrue(StandIn.idleUntil(() -> shown() instanceof HourlyForecastFragment));
        ListView hours = (ListView) shown().getView().findViewById(R.id.lvHour);
        assertEquals(48, hours.getAdapter().getCount());
        activity.onBackPressed();
        assertTrue(StandIn.idleUntil(() -> shown() == null));
        assertEquals("Paris, France", title());

        // The day list follows the same route, with its 8 rows.
        page(R.id.llMoreDay).performClick();
        assertTrue(StandIn.idleUntil(() -> shown() instanceof DayListFragment));
        assertEquals(8, ((ListView) shown().getView().findViewById(R.id.lvDay)).getAdapter().getCount());
        activity.onBackPressed();
        assertTrue(StandIn.idleUntil(() -> shown() == null));
        assertEquals("Paris, France", title());
    }

    /** Taps the page's second day; returns the first of the hours shown. */
    DataHour openDay1() throws InterruptedException {
        // The row at position 1 must already be bound, because findViewHolderForAdapterPosition
        // returns null for an unbound position and the click would then throw.
        RecyclerView days = (RecyclerView) page(R.id.rvDay);
        days.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_day_of_week).performClick();
        // The wait ends only when the HourlyWeatherFragment is shown and its list adapter holds 24
        // rows, one for each hour of the tapped day.
        assertTrue(StandIn.idleUntil(() -> shown() instanceof HourlyWeatherFragment
                && ((ListView) shown().getView().findViewById(R.id.lvHour)).getAdapter() != null
                && ((ListView) shown().getView().findViewById(R.id.lvHour)).getAdapter().getCount() == 24));
        return (DataHour) ((ListView) shown().getView().findViewById(R.id.lvHour)).getAdapter().getItem(0);
    }

    @Test
    public void aDayOpensItsPlacesHours() throws Exception {
        // With Berlin saved before opening, index 1 shows Berlin and index 2 shows Paris, as the
        // title wait after setCurrentItem(2) confirms.
        Preference.addDataBase(context, StorageTest.place("Berlin, Germany", 52.52, 13.405));
        open();
        DataHour berlin = openDay1();
        activity.onBackPressed();
        assertTrue(StandIn.idleUntil(() -> shown() == null));
        activity.getViewPager().setCurrentItem(2);
        assertTrue(StandIn.idleUntil(() -> "Paris, France".equals(title()) && text(R.id.tvTemperature).length() > 0));
        DataHour paris = openDay1();
        // Both first hours start at the same time but must differ in temperature, which shows that
        // the hour list follows the selected place. A delta of 0 lets any difference pass.
        assertEquals(berlin.getTime(), paris.getTime());
        assertNotEquals(berlin.getTemperature(), paris.getTemperature(), 0);
    }

    @Test
    public void theMenuIconAndBackOpenAndCloseTheDrawer() throws Exception {
        open();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Each navigation click toggles the drawer. Back closes an open drawer instead of leaving,
        // and opening it records navigation_drawer_learned.
        activity.handleNavigationClick();
        assertTrue(drawerSettles(drawer, true));
        activity.handleNavigationClick();
        assertTrue(drawerSettles(drawer, false));
        activity.handleNavigationClick();
        assertTrue(drawerSettles(drawer, true));
        activity.onBackPressed();
        assertTrue(drawerSettles(drawer, false));
        assertFalse(activity.isFinishing());
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean("navigation_drawer_learned", false));
        // Destroying the activity must clear the static NavigationDrawerFragment.drawerLayout, so
        // it no longer points at the destroyed layout.
        controller.pause().stop().destroy();
        assertEquals(null, com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.fragments.NavigationDrawerFragment.drawerLayout);
    }

    @Test
    public void backAsksBeforeExitingUnlessToldNeverAgain() throws Exception {
        open();
        // The first back shows the exit dialog.
        activity.onBackPressed();
        android.app.Dialog exit = ShadowDialog.getLatestDialog();
        assertNotNull(exit);
        // Ticking "never show again" and pressing the negative button keeps the activity running.
        // The next back then finishes it at once.
        assertTrue(exit.isShowing());
        ((CheckBox) exit.findViewById(R.id.cb_never_show_again)).setChecked(true);
        ((android.support.v7.app.AlertDialog) exit).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        StandIn.idleUntil(() -> !exit.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePadlockTurnsTheLockScreenOnAndOff() throws Exception {
        // With the overlay permission granted, one padlock tap turns the lock screen on. It sets
        // KEY_LOCK_SCREEN, swaps in the lock icon, shows the toast, starts ServiceLockScreen and
        // checks the toggle.
        ShadowSettings.setCanDrawOverlays(true);
        open();
        activity.findViewById(R.id.ll_lock_home).performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        assertEquals(R.drawable.ic_lock_home, shadowOf(((ImageView) activity.findViewById(R.id.iv_lock_home)).getDrawable()).getCreatedFromResId());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.msg_lock_screen_on)));
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(((ToggleButton) activity.findViewById(R.id.tg_lock_screen)).isChecked());

        // Turning it off asks for confirmation first. The positive button clears the flag, stops
        // the service and unchecks the toggle.
        activity.findViewById(R.id.ll_lock_home).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idleUntil(() -> !dialog.isShowing());
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertFalse(((ToggleButton) activity.findViewById(R.id.tg_lock_screen)).isChecked());
    }

    @Test
    public void thePadlockAsksForTheOverlayPermissionFirst() throws Exception {
        // Without the permission, the tap only opens the overlay-permission settings for a result
        // and leaves the flag false. The permission is granted before RESULT_OK arrives, and only
        // then is the flag on and the toggle checked.
        ShadowSettings.setCanDrawOverlays(false);
        open();
        activity.findViewById(R.id.ll_lock_home).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        assertTrue(((ToggleButton) activity.findViewById(R.id.tg_lock_screen)).isChecked());
    }

    @Test
    public void aPagesShareAndRateButtonsOpenTheChooserAndTheStore() throws Exception {
        open();
        // Share opens a chooser. Rate opens the store URI built from the package name.
        page(R.id.iv_share_home).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        page(R.id.iv_rate_home).performClick();
        assertEquals("market://details?id=" + context.getPackageName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void theMinuteTickRefreshesTheClock() throws Exception {
        open();
        TextView clock = (TextView) page(R.id.tvHour);
        // Clearing the clock first means any text that appears afterwards can only come from the
        // ACTION_TIME_TICK broadcast.
        clock.setText("");
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        assertTrue(StandIn.idleUntil(() -> clock.getText().length() > 0));
        // The expected text is built by the same DateUtils call with 3600000 and the "HH:mm"
        // pattern.
        assertEquals(DateUtils.formatCurrentTimeWithPattern(3600000, "HH:mm"), clock.getText().toString());
    }
}
