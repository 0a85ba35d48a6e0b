/*
 * Robolectric tests cover the ongoing notification, the daily alarm notification and the
 * lock-screen overlay with its services, receivers and settings dialog. Before each test, start()
 * starts StandIn, switches current location off and saves Paris. After each test, stop() restores
 * the default time zone, which atTheNextAlarmHour may replace. Services are driven directly
 * through Robolectric controllers, and their effects are read back from the shadow notification
 * manager, the application's queues of started and stopped services, the window manager's views
 * and the preferences. showLockScreen builds the LockScreen service and returns its newest window
 * once the temperature shows, and most lock-screen tests begin from it.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.Preference;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service.AlarmService;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service.LockScreen;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service.NotificationService;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service.ServiceLockScreen;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.UnlockBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ongoing and daily notifications, and the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        StandIn.start();
        // Current location is switched off and Paris saved, and every address assertion below
        // expects that place's name.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, app);
        Preference.addDataBase(app, StorageTest.place("Paris, France", 48.8566, 2.3522));
    }

    /**
     * JUnit makes a new instance for each test, so this captures the default zone before
     * atTheNextAlarmHour can change it, and stop() puts it back so later tests see the real zone.
     */
    final TimeZone timeZone = TimeZone.getDefault();

    @After
    public void stop() {
        TimeZone.setDefault(timeZone);
        StandIn.stop();
    }

    NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    String remoteText(Notification notification, int id) {
        // contentView holds RemoteViews, and apply inflates them into real views so a TextView's
        // text can be read.
        return ((TextView) notification.contentView.apply(app, null).findViewById(id)).getText().toString();
    }

    @Test
    public void theOngoingNotificationShowsThePlacesWeather() throws Exception {
        // The Fahrenheit setting is stored as the string "true", not as a boolean. After the
        // service runs, notification 1122 must show Paris and a temperature such as "-3°F (x)": an
        // optional minus, digits, a degree sign, F, a space and text in brackets.
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, app);
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        Robolectric.buildIntentService(NotificationService.class).handleIntent();
        assertTrue(StandIn.idleUntil(() -> shadowOf(notifications()).getNotification(1122) != null));
        Notification ongoing = shadowOf(notifications()).getNotification(1122);
        assertEquals("Paris, France", remoteText(ongoing, R.id.tv_address_second));
        assertTrue(remoteText(ongoing, R.id.tv_temperature_second).matches("-?\\d+\u00b0F \\(.+\\)"));
        assertEquals(MainActivity.class.getName(), shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());

        // Once the ongoing setting is off, running the service again removes notification 1122.
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, app);
        Robolectric.buildIntentService(NotificationService.class).handleIntent();
        assertNull(shadowOf(notifications()).getNotification(1122));
    }

    /** The device's time zone set so that it is minute 2 of the next 06, 12 or 18 o'clock; returns that hour. */
    int atTheNextAlarmHour() {
        // The alarm copy keeps today's hour at minute 2, second 0, then steps forward an hour at a
        // time until it reaches 6, 12 or 18; midnight also satisfies % 6 but is skipped. From
        // 14:37 it stops at 18:02, which is a shift of 3 h 25 min. From 20:37 it passes 00:02 and
        // stops at 06:02. The do-while always steps at least once, so 06:01 moves to 12:02, not
        // 06:02.
        Calendar now = Calendar.getInstance();
        Calendar alarm = (Calendar) now.clone();
        alarm.set(Calendar.MINUTE, 2);
        alarm.set(Calendar.SECOND, 0);
        do {
            alarm.add(Calendar.HOUR_OF_DAY, 1);
        } while (alarm.get(Calendar.HOUR_OF_DAY) % 6 != 0 || alarm.get(Calendar.HOUR_OF_DAY) == 0);
        long shift = alarm.getTimeInMillis() - now.getTimeInMillis();
        // Adding the shift to the raw offset makes the clock in the new zone read the alarm time
        // now, for example 18:02. The hour returned is read from the old-zone calendar, which
        // holds the same 18.
        TimeZone.setDefault(new SimpleTimeZone(now.getTimeZone().getRawOffset() + (int) shift, "AlarmTest"));
        return alarm.get(Calendar.HOUR_OF_DAY);
    }

    @Test
    public void theDailyAlarmNotifiesForItsHourOnly() throws Exception {
        int hour = atTheNextAlarmHour();
        // An intent for the other hour (12 when the alarm hour is 6, otherwise 6) and one with no
        // hour are both handled first. Notification 1100 must still be absent, so only a matching
        // hour notifies.
        Robolectric.buildIntentService(AlarmService.class, new Intent().putExtra("HOUR_OF_DAY", hour == 6 ? 12 : 6)).handleIntent();
        Robolectric.buildIntentService(AlarmService.class, new Intent()).handleIntent();
        StandIn.idle(10);
        assertNull(shadowOf(notifications()).getNotification(1100));
        Robolectric.buildIntentService(AlarmService.class, new Intent().putExtra("HOUR_OF_DAY", hour)).handleIntent();
        assertTrue(StandIn.idleUntil(() -> shadowOf(notifications()).getNotification(1100) != null));
        Notification daily = shadowOf(notifications()).getNotification(1100);
        assertEquals("Paris, France", shadowOf(daily).getContentTitle().toString());
    }

    /** The lock-screen service armed, as MainActivity starts it. */
    ServiceController<ServiceLockScreen> armed() {
        // Sets the flag before creating the service and starts it with flags 0 and start id 1.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        return Robolectric.buildService(ServiceLockScreen.class).create().startCommand(0, 1);
    }

    String nextStartedService() {
        // Each call removes one intent from the application's queue of started services. It
        // returns null once the queue is empty.
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void screenOnShowsTheLockScreenWhenItIsOnAndNoCallIsActive() {
        ServiceController<ServiceLockScreen> service = armed();
        // With the flag on and no call, screen-on starts the LockScreen service. The main looper
        // is idled so the broadcast is delivered before the queue is read.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(LockScreen.class.getName(), nextStartedService());

        // READ_PHONE_STATE is granted so the receiver can see the off-hook call, and during that
        // call screen-on starts nothing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(nextStartedService());

        // With the call over but the flag off, screen-on still starts nothing, so the flag alone
        // blocks it.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, app);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(nextStartedService());
        service.destroy();

        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        // On boot, the receiver restarts ServiceLockScreen when the flag is set.
        new ServiceLockScreen.BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(ServiceLockScreen.class.getName(), nextStartedService());
    }

    boolean started(Class<?> service) {
        // Drains the queue until the class appears, so entries before the match are consumed too.
        // It returns false once the queue is empty.
        for (String name; (name = nextStartedService()) != null; ) {
            if (name.equals(service.getName())) return true;
        }
        return false;
    }

    boolean stopped(Class<?> service) {
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) return true;
        }
        return false;
    }

    ServiceController<LockScreen> lockScreen;

    /** The lock screen as the receiver starts it, and its overlay once the weather has come. */
    View showLockScreen() throws Exception {
        // The overlay permission is granted before the service is built. The newest window is
        // taken as the overlay, and the wait ends when its temperature text is non-empty.
        ShadowSettings.setCanDrawOverlays(true);
        lockScreen = Robolectric.buildService(LockScreen.class).create().startCommand(0, 1);
        List<View> windows = windows();
        View overlay = windows.get(windows.size() - 1);
        assertTrue(StandIn.idleUntil(() -> text(overlay, R.id.tv_temperature_lock).length() > 0));
        return overlay;
    }

    List<View> windows() {
        // Lists the views added to the window manager, read through its Robolectric shadow.
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    static String text(View root, int id) {
        // Returns "" for a missing view, so a polling wait keeps trying rather than throwing.
        View view = root.findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    boolean overlayShown(View overlay) {
        return windows().contains(overlay);
    }

    @Test
    public void theLockScreenShowsTheWeatherAndASwipeDismissesIt() throws Exception {
        View overlay = showLockScreen();
        assertEquals("Paris, France", text(overlay, R.id.tv_address_lock));
        assertTrue(text(overlay, R.id.tv_time_hour_lock).matches("\\d\\d:\\d\\d"));
        assertTrue(((RecyclerView) overlay.findViewById(R.id.rv_hour_weather)).getAdapter().getItemCount() > 0);
        assertTrue(((RecyclerView) overlay.findViewById(R.id.rv_day_lock_details)).getAdapter().getItemCount() > 0);

        View swipe = overlay.findViewById(R.id.view_main_lock_screen);
        // layout gives the view 480 by 800 bounds so the touches land inside it. The swipe runs
        // from x 10 to x 400 at y 400 over 150 ms. After it, the overlay must be gone and no
        // window may remain.
        swipe.layout(0, 0, 480, 800);
        long now = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 150, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 400, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 400, 400, 0));
        assertFalse(overlayShown(overlay));
        assertTrue(windows().isEmpty());
    }

    @Test
    public void theSliderDismissesTheLockScreen() throws Exception {
        View overlay = showLockScreen();
        UnlockBar slider = (UnlockBar) overlay.findViewById(R.id.iv_unlock);
        // Pushing the bar to its maximum and ending the drag dismisses the overlay.
        slider.setProgress(slider.getMax());
        slider.onStopTrackingTouch(slider);
        assertFalse(overlayShown(overlay));
    }

    @Test
    public void itsSettingsTurnTheLockScreenAndDailyNotificationsOffAndOn() throws Exception {
        // MainActivity is set up first so that its padlock icon can be checked after the lock
        // screen is turned off from the overlay.
        org.robolectric.android.controller.ActivityController<MainActivity> homeScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = homeScreen.get();
        ServiceController<ServiceLockScreen> armed = armed();
        View overlay = showLockScreen();
        overlay.findViewById(R.id.iv_setting_lock).performClick();
        android.app.Dialog settings = ShadowDialog.getLatestDialog();
        StandIn.idle(1);
        View content = ((android.view.ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        // The settings dialog's content must be nine tenths of the display width: 480 pixels gives
        // 432.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels * 9 / 10, content.getWidth());
        // After AppTest.inTheEvening, the daily toggle stores "true", schedules three alarms and
        // passes AppTest.assertAlarmsAhead.
        AppTest.inTheEvening();
        ((ToggleButton) settings.findViewById(R.id.tg_notifi_screen_menu)).performClick();
        assertEquals("true", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", app));
        AppTest.assertAlarmsAhead(app);
        android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(3, shadowOf(alarms).getScheduledAlarms().size());
        // The next alarm's intent carries HOUR_OF_DAY, and toggling again cancels all three.
        assertTrue(shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().hasExtra("HOUR_OF_DAY"));
        ((ToggleButton) settings.findViewById(R.id.tg_notifi_screen_menu)).performClick();
        // The lock toggle then clears the flag and stops ServiceLockScreen.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        ((ToggleButton) settings.findViewById(R.id.tg_lock_screen_menu)).performClick();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertTrue(stopped(ServiceLockScreen.class));
        // Done closes the overlay. Idling the main looper lets the home screen switch its padlock
        // to the unlock icon.
        settings.findViewById(R.id.tvDoneLock).performClick();
        assertFalse(overlayShown(overlay));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.ImageView padlock = (android.widget.ImageView) home.findViewById(R.id.iv_lock_home);
        assertEquals(R.drawable.ic_unlock_home, shadowOf(padlock.getDrawable()).getCreatedFromResId());

        // The armed service is destroyed and the lock screen shown again. Toggling lock back on
        // sets the flag and starts ServiceLockScreen once more.
        armed.destroy();
        overlay = showLockScreen();
        overlay.findViewById(R.id.iv_setting_lock).performClick();
        ((ToggleButton) ShadowDialog.getLatestDialog().findViewById(R.id.tg_lock_screen_menu)).performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertTrue(started(ServiceLockScreen.class));
        homeScreen.pause().stop().destroy();
    }

    @Test
    public void openAppClosesTheLockScreenAndOpensTheApp() throws Exception {
        View overlay = showLockScreen();
        // The camera icon closes the overlay and opens MainActivity.
        overlay.findViewById(R.id.iv_camera_lock).performClick();
        assertFalse(overlayShown(overlay));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void shareAndRateCloseTheLockScreen() throws Exception {
        // Page 1 of the overlay's pager holds the share and rate icons. Share closes the overlay
        // and opens a chooser, so the lock screen is shown again before rate is tapped.
        View overlay = showLockScreen();
        ((ViewPager) overlay.findViewById(R.id.viewpager_lock_screen)).setCurrentItem(1);
        overlay.findViewById(R.id.iv_share_details_lock).performClick();
        assertFalse(overlayShown(overlay));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        overlay = showLockScreen();
        overlay.findViewById(R.id.iv_rate_details_lock).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
    }
}
