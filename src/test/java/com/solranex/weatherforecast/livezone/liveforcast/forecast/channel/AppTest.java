/*
 * Gives the Robolectric screen tests a shared base: each test runs between StandIn.start() and
 * StandIn.stop(). A test builds MainActivity either through open(), which seeds two saved places
 * first, or through its own launch. The helpers read the current pager page, the title, the
 * fragment shown and the dialogs, and they poll with StandIn.idleUntil instead of reading once.
 * inTheEvening shifts the JVM's default time zone, and stop() restores the zone captured when the
 * test instance was made.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.adapter.DayPagerAdapter;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.Preference;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/** What the app's screen tests share: the stand-in, the app started with places, and the screen's texts. */
public abstract class AppTest {
    final Context context = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void start() throws Exception {
        StandIn.start();
    }

    /**
     * JUnit makes a new instance for each test, so this captures the zone in force before the
     * test, even if an earlier test moved it.
     */
    final java.util.TimeZone timeZone = java.util.TimeZone.getDefault();

    @After
    public void stop() {
        // Tears down only an activity the test actually built and has not already destroyed.
        if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
        java.util.TimeZone.setDefault(timeZone);
        StandIn.stop();
    }

    /** Moves the clock's zone so that it is 20:00 here, after all three daily alarm hours. */
    static void inTheEvening() {
        int hour = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).get(java.util.Calendar.HOUR_OF_DAY);
        // The offset in hours is (floorMod(20 − utcHour + 12, 24) − 12), which always falls in
        // −12..+11. For example, at 03 UTC: 20 − 3 + 12 = 29, 29 mod 24 = 5, 5 − 12 = −7, so UTC−7
        // and 03 − 7 = 20 (the day before).
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((Math.floorMod(20 - hour + 12, 24) - 12) * 3600000, "Evening"));
    }

    /** Every alarm set is still to come, none fires at once. */
    static void assertAlarmsAhead(Context context) {
        long now = java.util.Calendar.getInstance().getTimeInMillis();
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm
                : org.robolectric.Shadows.shadowOf((android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Uses a strict comparison, so an alarm set for this exact millisecond fails the
            // check.
            assertTrue(alarm.triggerAtTime > now);
        }
    }

    /** Opens the app with two saved places and waits for page 1's forecast. */
    MainActivity open() throws Exception {
        // Stored before setup() so the activity reads it from its first launch.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, context);
        Preference.addDataBase(context, StorageTest.place("Paris, France", 48.8566, 2.3522));
        Preference.addDataBase(context, StorageTest.place("Tokyo, Japan", 35.6762, 139.6503));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Waits until the temperature on the current page is non-empty; assertTrue fails the test
        // if idleUntil returns false.
        assertTrue(StandIn.idleUntil(() -> text(R.id.tvTemperature).length() > 0));
        return activity;
    }

    /** The view of the page showing. */
    View page(int id) {
        DayPagerAdapter pager = (DayPagerAdapter) activity.getViewPager().getAdapter();
        // With the wrap-around pages of ForecastPageListener, item 1 is the first real place. A
        // missing adapter or a fragment without a view yields null rather than throwing.
        View page = pager == null ? null : pager.getItem(activity.getViewPager().getCurrentItem()).getView();
        return page == null ? null : page.findViewById(id);
    }

    String text(int id) {
        View view = page(id);
        // A missing or hidden view reads as "", so polling loops keep waiting instead of failing
        // on null.
        return view != null && view.isShown() ? ((TextView) view).getText().toString() : "";
    }

    String title() {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Lets the drawer move: it slides as the screen is drawn. */
    boolean drawerSettles(DrawerLayout drawer, boolean open) throws InterruptedException {
        // The 10×10 bitmap is only a drawing target; each draw of the decor view moves the
        // drawer's slide along.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        return StandIn.idleUntil(() -> {
            activity.getWindow().getDecorView().draw(canvas);
            // Both checks must agree, so a drawer that is still partly visible while sliding does
            // not count as settled.
            return drawer.isDrawerOpen(Gravity.START) == open && drawer.isDrawerVisible(Gravity.START) == open;
        });
    }

    /** The shown dialog with this title, or null. */
    static android.app.Dialog dialogTitled(String title) {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            TextView view = (TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
            // Dialogs without the appcompat title view are skipped, and isShowing excludes any
            // that have since closed; the first match wins.
            if (dialog.isShowing() && view != null && title.equals(view.getText().toString())) return dialog;
        }
        return null;
    }
}
