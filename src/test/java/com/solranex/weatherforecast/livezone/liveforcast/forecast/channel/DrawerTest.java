/*
 * Tests the home drawer of MainActivity through clicks on its rows and toggles. Each test first
 * opens the app with Paris and Tokyo saved, then checks what the click left behind: the pager page
 * and title, the started intents, stored preferences, page text, the hourly list's rows, the
 * ongoing notification, and the alarms scheduled. Some toggles start services that only run when a
 * test calls StandIn.runStartedServices, so the checks come after it.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.fragments.HourlyForecastFragment;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service.ServiceLockScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's drawer: its rows, the unit and time toggles, the lock screen and the notifications. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppTest {

    Intent nextActivity() {
        // Each call takes the next intent from the queue of started activities, so successive
        // calls follow the order of the clicks.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    ToggleButton toggle(int id) {
        return (ToggleButton) activity.findViewById(id);
    }

    NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void theHomeRowShowsTheFirstPlace() throws Exception {
        open();
        // Item 2 is the second saved place, Tokyo; the Home row brings the pager back to item 1.
        activity.getViewPager().setCurrentItem(2);
        assertTrue(StandIn.idleUntil(() -> "Tokyo, Japan".equals(title())));
        activity.findViewById(R.id.llHome).performClick();
        assertTrue(StandIn.idleUntil(() -> "Paris, France".equals(title())));
        assertEquals(1, activity.getViewPager().getCurrentItem());
    }

    @Test
    public void shareRateAndMoreAppsOpenTheirPages() throws Exception {
        open();
        activity.findViewById(R.id.llShare).performClick();
        Intent share = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share goes through a chooser, so the real ACTION_SEND intent sits inside EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        activity.findViewById(R.id.llRate).performClick();
        // Rate opens the store listing for this app's own package name.
        assertEquals(Uri.parse("market://details?id=" + context.getPackageName()), nextActivity().getData());
        activity.findViewById(R.id.llMoreApp).performClick();
        assertTrue(nextActivity().getData().toString().startsWith("market://search?q=pub:"));
    }

    @Test
    public void feedbackAndProblemReportsAreMailed() throws Exception {
        open();
        activity.findViewById(R.id.llfeedback).performClick();
        // Feedback is also wrapped in a chooser; the inner intent carries a mailto address.
        Intent feedback = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", feedback.getData().getScheme());
        assertTrue(feedback.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(activity.getString(R.string.feedback_mail_sub_str)));
        activity.findViewById(R.id.llReportProblem).performClick();
        Intent report = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(report.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(activity.getString(R.string.report_incorrect_st)));
        assertEquals(activity.getString(R.string.report_hint_str), report.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The rows of the hourly list that is open. */
    List<String> hourRows(int id) {
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.lvHour);
        List<String> rows = new ArrayList<>();
        // Reads only the child views the ListView has laid out, so rows scrolled out of view are
        // not checked.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return rows;
    }

    @Test
    public void theTemperatureUnitReachesPagesListsAndTheNotification() throws Exception {
        open();
        // The ongoing notification is switched on first, so the unit change can also be checked
        // inside it.
        toggle(R.id.tg_notifi_ongoing).performClick();
        StandIn.runStartedServices();
        page(R.id.llMoreHour).performClick();
        assertTrue(StandIn.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HourlyForecastFragment));
        StandIn.idleUntil(() -> true);
        assertEquals("C", text(R.id.tvTypeTemperature));
        assertTrue(hourRows(R.id.tvTypeTemperature).contains("C"));

        toggle(R.id.tgTemperature).performClick();
        StandIn.runStartedServices();
        StandIn.idleUntil(() -> true);
        // The setting is stored as the string "true", not as a boolean.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
        assertEquals("F", text(R.id.tvTypeTemperature));
        // No laid-out hourly row may still show C after the switch.
        assertFalse(hourRows(R.id.tvTypeTemperature).contains("C"));
        Notification ongoing = shadowOf(notifications()).getNotification(1122);
        // Applying the RemoteViews inflates a real view tree, so the notification's text can be
        // read.
        TextView temperature = (TextView) ongoing.contentView.apply(context, null).findViewById(R.id.tv_temperature_second);
        // Expects a degree sign and F followed by " (", the Fahrenheit form of the second
        // temperature line.
        assertTrue(temperature.getText().toString().contains("\u00b0F ("));
    }

    @Test
    public void theDistanceUnitReachesThePage() throws Exception {
        open();
        // Before the toggle, the page shows speed in the default MPH unit.
        assertEquals(activity.getString(R.string.MPH), text(R.id.tvSpeed));
        toggle(R.id.tgDistance).performClick();
        StandIn.idleUntil(() -> true);
        assertEquals("true", PreferenceHelper.getStringKey("KEY_KM_DISTANCE", context));
        assertEquals(activity.getString(R.string.distance_km), text(R.id.tvSpeed));
        // Switching to km also moves precipitation to millimetres.
        assertTrue(text(R.id.tvPrecipitation).endsWith(activity.getString(R.string.mm_str)));
    }

    @Test
    public void theTimeFormatReachesThePage() throws Exception {
        open();
        // The default format is 24-hour, so no AM/PM letter appears.
        assertFalse(text(R.id.tvSunrise).contains("M"));
        toggle(R.id.tg_time_format_menu).performClick();
        StandIn.idleUntil(() -> true);
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        assertTrue(text(R.id.tvSunrise).endsWith("M"));
        assertTrue(text(R.id.tv_type_time).endsWith("M"));
    }

    @Test
    public void theLockScreenToggleStartsAndStopsItsService() throws Exception {
        // Overlay permission is granted first, so turning the lock screen on starts
        // ServiceLockScreen without a prompt.
        ShadowSettings.setCanDrawOverlays(true);
        open();
        toggle(R.id.tg_lock_screen).performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        assertEquals(ServiceLockScreen.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        toggle(R.id.tg_lock_screen).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Turning it off asks for confirmation, and only the positive button stops the service.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idleUntil(() -> true);
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        assertEquals(ServiceLockScreen.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void dailyNotificationsSetAndCancelTheirAlarms() throws Exception {
        open();
        // Moved to 20:00 before the toggle, so each of the alarms must fall on a later day.
        inTheEvening();
        toggle(R.id.tg_alarm).performClick();
        assertAlarmsAhead(context);
        List<Integer> hours = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Only alarms that carry HOUR_OF_DAY are counted; any other alarms are left out.
            if (intent.hasExtra("HOUR_OF_DAY")) hours.add(intent.getIntExtra("HOUR_OF_DAY", -1));
        }
        // Sorted because the order of scheduled alarms is not fixed.
        assertEquals(List.of(6, 12, 18), hours.stream().sorted().toList());
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context));
        toggle(R.id.tg_alarm).performClick();
        // Turning daily notifications off leaves no alarm scheduled at all.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void theOngoingNotificationComesAndGoes() throws Exception {
        open();
        toggle(R.id.tg_notifi_ongoing).performClick();
        // Turning the ongoing notification on schedules a repeating half-hour alarm.
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarms().getNextScheduledAlarm().interval);
        StandIn.runStartedServices();
        assertTrue(shadowOf(notifications()).getNotification(1122) != null);
        toggle(R.id.tg_notifi_ongoing).performClick();
        // Turning it off removes notification 1122 and cancels its alarm.
        assertNull(shadowOf(notifications()).getNotification(1122));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
