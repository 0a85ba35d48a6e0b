/*
 * Drives the settings drawer. Navigation rows hand a destination to the registered listener.
 * Temperature, distance and time-format toggles save "true"/"false" strings and refresh the UI,
 * but only when the remember flag is set. The lock-screen, daily-alarm and ongoing-notification
 * toggles start or stop services and AlarmManager schedules, and store their state in
 * PreferenceHelper under the same keys that onResume and the unlock receiver read back.
 * ignoreLockToggle coordinates programmatic lock-toggle changes with its listener, and the unlock
 * receiver is registered in onCreateView and unregistered in onDestroy.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.AppConstants;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.NotificationPermissionChecker;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.PermissionHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.ShareHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.Settings;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service.AlarmService;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service.NotificationService;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service.ServiceLockScreen;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.ForecastType.DistanceRefresher;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.ForecastType.TemperatureRefresher;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.ForecastType.TimeFormatRefresher;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.widgets.WidgetProvider;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.widgets.WidgetProviderTrans;
import com.google.gson.reflect.TypeToken;
import com.utility.UtilsLib;

import java.util.Calendar;

public class HomeSettingsFragment extends BaseWeatherFragment implements View.OnClickListener {
    /**
     * Receives the chosen destination; the share, rate, more-apps and remove-ads rows pass null
     * before running their ShareHelper action.
     */
    public interface OnPageSelectedListener {
        void onPageSelected(AppConstants.Destination destination);
    }

    private View rootView;
    private OnPageSelectedListener listener;
    private ToggleButton lockScreenToggle;
    // Skips the next lock-screen toggle callback when the state is changed programmatically
    private boolean ignoreLockToggle = false;
    private ToggleButton alarmToggle;
    private ToggleButton ongoingToggle;

    /**
     * Builds the fragment with an empty arguments bundle.
     */
    public static HomeSettingsFragment newInstance() {
        Bundle args = new Bundle();
        HomeSettingsFragment fragment = new HomeSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Optional; openPage does nothing while no listener is set.
     */
    public void setListener(OnPageSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Created in onCreate, before onCreateView, because initViews and the alarm and ongoing
     * listeners query it.
     */
    private NotificationPermissionChecker notificationChecker;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationChecker = new NotificationPermissionChecker(getActivity());
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        //get views
        initViews();

        // Registration failures are swallowed; onDestroy unregisters with the same tolerance.
        try {
            getActivity().registerReceiver(unlockReceiver, new IntentFilter("com.solranex.weatherforecast.livezone.liveforcast.unlock"));
        } catch (Exception ignored){}
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
    }
    public void initViews() {
        TextView tvVersion = (TextView) rootView.findViewById(R.id.tv_version);

        // If the package lookup fails, the version label keeps its layout text.
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            tvVersion.setText(getResources().getString(R.string.app_version) + " " + version);
        } catch (Exception e) {
        }
        LinearLayout navigationLay = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        LinearLayout homeLay = (LinearLayout) rootView.findViewById(R.id.llHome);
        LinearLayout shareLay = (LinearLayout) rootView.findViewById(R.id.llShare);
        LinearLayout rateLay = (LinearLayout) rootView.findViewById(R.id.llRate);
        LinearLayout moreAppLay = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        LinearLayout locationLay = (LinearLayout) rootView.findViewById(R.id.llLocation);
        LinearLayout removeAdsLay = (LinearLayout) rootView.findViewById(R.id.llRemoveAds);
        LinearLayout weatherRadarLay = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);
        ToggleButton temperatureSwitch = (ToggleButton) rootView.findViewById(R.id.tgTemperature);
        ToggleButton distanceSwitch = (ToggleButton) rootView.findViewById(R.id.tgDistance);
        ToggleButton timeFormatSwitch = (ToggleButton) rootView.findViewById(R.id.tg_time_format_menu);
        lockScreenToggle = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        alarmToggle = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        ongoingToggle = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);

        locationLay.setOnClickListener(this);
        navigationLay.setOnClickListener(this);
        homeLay.setOnClickListener(this);
        shareLay.setOnClickListener(this);
        rateLay.setOnClickListener(this);
        moreAppLay.setOnClickListener(this);
        removeAdsLay.setOnClickListener(this);
        // Listener set but row hidden, so it takes no taps while gone.
        removeAdsLay.setVisibility(View.GONE);
        weatherRadarLay.setOnClickListener(this);
        // Same as the remove-ads row: listener attached, row hidden.
        weatherRadarLay.setVisibility(View.GONE);

        // Settings is read through Gson's TypeToken; a missing entry falls back to a default
        // Settings object.
        Settings settings = (Settings) PreferenceHelper
                .getObjectSPR("KEY_SETTINGS", new TypeToken<Settings>() {}.getType(), getActivity());
        settings = settings == null ? new Settings() : settings;
        // Final so the listeners below can capture it. When false, the three unit listeners
        // neither save nor refresh, and the toggles show the Settings values instead of the stored
        // strings.
        final boolean remember = Boolean.parseBoolean(PreferenceHelper
                .getStringKey("KEY_REMEMBER", getActivity()));
        // The alarm toggle takes taps only while notifications are enabled. The ongoing state set
        // here is overwritten by the remember/Settings branch just below.
        if (notificationChecker.isNotificationEnabled()) {
            alarmToggle.setClickable(true);
            ongoingToggle.setChecked(true);
        } else {
            alarmToggle.setClickable(false);
            ongoingToggle.setChecked(false);
        }
        if (remember) {
            timeFormatSwitch.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
            temperatureSwitch.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
            distanceSwitch.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getActivity())));
            // Each flag is read in the form its listener saves it: the daily one as a string, the
            // ongoing one as a boolean.
            alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
            ongoingToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        } else {
            timeFormatSwitch.setChecked(settings.isTimeFormat12);
            temperatureSwitch.setChecked(settings.isTemperatureF);
            distanceSwitch.setChecked(settings.isDistanceKm);
            alarmToggle.setChecked(settings.isDailyNotification);
            ongoingToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }

        // Listeners are attached after the initial setChecked calls above, so loading the saved
        // state does not save or reschedule anything.
        temperatureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (remember) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", getActivity());
                    }

                    // An active ongoing notification is cancelled and rescheduled so it is rebuilt
                    // with the new unit.
                    if (ongoingToggle.isChecked()) {
                        cancelNotifications();
                        scheduleNotifications();
                    }
                    TemperatureRefresher.refresh();
                }
            }
        });

        distanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (remember) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "false", getActivity());
                    }
                    DistanceRefresher.refresh();
                }
            }
        });

        timeFormatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (remember) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", getActivity());
                    }
                    // Both widget providers are told to reload their data. An active ongoing
                    // notification is rescheduled; FLAG_CANCEL_CURRENT replaces the previous
                    // PendingIntent.
                    TimeFormatRefresher.refresh();
                    refreshWidgets();
                    if (ongoingToggle.isChecked()) {
                        scheduleNotifications();
                    }
                }
            }
        });
        // A flagged change is consumed once and ignored. Unchecking asks for confirmation in a
        // dialog. Checking saves and starts the lock screen only when overlay permission is held;
        // otherwise it only requests the permission.
        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ignoreLockToggle) {
                    ignoreLockToggle = false;
                } else {
                    if (!isChecked) {
                        showTurnOffLockScreenDialog();
                    } else {

                        if (WeatherUtils.hasOverlayPermission(getActivity())) {
                            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                            startLockScreen();
                        } else {
                            WeatherUtils.requestOverlayPermission(getActivity());
                        }
                    }
                }
            }
        });
        // With notifications disabled, a toast is shown and nothing is scheduled or saved, though
        // the toggle keeps its new state.
        alarmToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (notificationChecker.isNotificationEnabled()) {
                    if (b) {
                        scheduleDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
                    } else {
                        cancelDailyAlarms();
                        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());

                    }
                } else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });
        // Same shape as the daily toggle, but the flag is saved as a boolean rather than a string.
        ongoingToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (notificationChecker.isNotificationEnabled()) {
                    if (b) {
                        scheduleNotifications();
                        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
                    } else {
                        cancelNotifications();
                        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Sends a data-changed notice for the adapter_view_flipper collection to every instance of
     * both widget providers.
     */
    private void refreshWidgets() {
        AppWidgetManager awm = AppWidgetManager.getInstance(getActivity());

        int[] ids = awm.getAppWidgetIds(new ComponentName(getActivity(), WidgetProvider.class));
        awm.notifyAppWidgetViewDataChanged(ids, R.id.adapter_view_flipper);

        ids = awm.getAppWidgetIds(new ComponentName(getActivity(), WidgetProviderTrans.class));
        awm.notifyAppWidgetViewDataChanged(ids, R.id.adapter_view_flipper);
    }

    /**
     * Starts the lock-screen service, then asks for phone-state permission if it is not yet held.
     */
    private void startLockScreen() {
        Toast.makeText(getActivity(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(intent);
        if (!PermissionHelper.getInstance().hasPhoneStatePermission(getActivity())) {
            PermissionHelper.getInstance().requestPhoneStatePermission(getActivity());
        }
    }

    /**
     * Not cancelable, so the user must pick a button. Turn off stops the service and stores false.
     * Keep sets ignoreLockToggle before rechecking the toggle, so its listener skips instead of
     * reopening this dialog.
     */
    private void showTurnOffLockScreenDialog() {
        new MaterialDialog.Builder(getActivity())
                .cancelable(false)
                .content(R.string.txt_off_lock_screen)
                .positiveText(R.string.txt_turn_off)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                    }
                })
                .negativeText(R.string.txt_keep)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        ignoreLockToggle = true;
                        lockScreenToggle.setChecked(true);
                    }
                })
                .build().show();
    }

    /**
     * Resyncs toggles when the unlock broadcast arrives. ignoreLockToggle is set first so the lock
     * toggle change does not trigger the dialog, and cleared after, so an unchanged value leaves
     * no flag behind for the next real tap.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ignoreLockToggle = true;
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
            ignoreLockToggle = false;
            alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
        }
    };

    /**
     * Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent. The repeat
     * starts now at half-hour intervals, and the direct startService runs the service at once
     * rather than waiting for the first alarm.
     */
    private void scheduleNotifications() {
        Intent intent = new Intent(getActivity(), NotificationService.class);
        AlarmManager manager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
        getActivity().startService(new Intent(getActivity(), NotificationService.class));
    }

    /**
     * Rebuilds a PendingIntent for the same service and request code 0 so AlarmManager.cancel
     * matches the one from scheduleNotifications. Then it removes the posted notification with id
     * 1122.
     */
    private void cancelNotifications() {
        Intent intent = new Intent(getActivity(), NotificationService.class);
        AlarmManager manager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        manager.cancel(pendingIntent);
        NotificationManagerCompat.from(getActivity()).cancel(1122);
    }

    /**
     * Cancels first so repeated calls do not stack alarms, then sets three daily alarms at 6:00,
     * 12:00 and 18:00. Request codes 111, 112 and 113 keep them as three separate PendingIntents.
     */
    private void scheduleDailyAlarms() {
        cancelDailyAlarms();
        scheduleAlarm(111, 6, 0, 0);
        scheduleAlarm(112, 12, 0, 0);
        scheduleAlarm(113, 18, 0, 0);
    }

    /**
     * The hour is passed to AlarmService as HOUR_OF_DAY, and each alarm repeats every day from its
     * first time.
     */
    private void scheduleAlarm(int id, int h, int m, int s) {
        Intent intent = new Intent(getActivity(), AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", h);
        AlarmManager manager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // An hour already past today is moved to tomorrow, so no alarm fires at once.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, h);
        calendar.set(Calendar.MINUTE, m);
        calendar.set(Calendar.SECOND, s);
        // Example at 14:30: an hour of 12 gives 12:00 today, which is before now, so it becomes
        // 12:00 tomorrow; an hour of 18 stays at 18:00 today.
        if (calendar.before(Calendar.getInstance())) calendar.add(Calendar.DAY_OF_MONTH, 1);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * The request codes must match those in scheduleDailyAlarms. Intent extras are ignored when
     * PendingIntents are matched, so leaving out HOUR_OF_DAY here still matches.
     */
    private void cancelDailyAlarms() {
        Intent intent = new Intent(getActivity(), AlarmService.class);
        AlarmManager manager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        manager.cancel(PendingIntent.getService(getActivity(), 111, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        manager.cancel(PendingIntent.getService(getActivity(), 112, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        manager.cancel(PendingIntent.getService(getActivity(), 113, intent, PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * A null page is still forwarded to the listener.
     */
    private void openPage(AppConstants.Destination page) {
        if (listener != null) {
            listener.onPageSelected(page);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the overlay permission request
        if (requestCode == 1102) {
            // On denial the flag is set before unchecking, so the lock listener skips the change
            // instead of opening the turn-off dialog. On grant, the lock screen is saved as on and
            // started, as the direct toggle path does.
            if (!WeatherUtils.hasOverlayPermission(getActivity())) {
                UtilsLib.showToast(getActivity(), getActivity().getString(R.string.lbl_alert_overlay_permission_denied));
                ignoreLockToggle = true;
                lockScreenToggle.setChecked(false);
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                startLockScreen();
            }
        }
    }

    /**
     * Unregister errors are ignored, for example when registration in onCreateView had failed.
     */
    @Override
    public void onDestroy() {
        try {
            getActivity().unregisterReceiver(unlockReceiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The navigation row is matched but does nothing.
        switch (v.getId()) {
            case R.id.llNavigation:
                break;
            case R.id.llLocation:
                openPage(AppConstants.Destination.MANAGER_LOCATION);
                break;
            case R.id.llHome:
                openPage(AppConstants.Destination.HOME);
                break;
            case R.id.llShare:
                openPage(null);
                ShareHelper.shareApp(getActivity());
                break;
            case R.id.llRate:
                openPage(null);
                ShareHelper.openAppInStore(getActivity());
                break;
            case R.id.llMoreApp:
                openPage(null);
                ShareHelper.openDeveloperPage(getActivity());
                break;
            case R.id.llRemoveAds:
                openPage(null);
                ShareHelper.openProInStore(getActivity());
                break;
            case R.id.llWeatherRadar:
                openPage(AppConstants.Destination.WEATHER_FORECAST);
                break;
        }
    }
}
