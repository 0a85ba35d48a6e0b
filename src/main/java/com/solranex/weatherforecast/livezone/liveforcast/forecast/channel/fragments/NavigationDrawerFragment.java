/*
 * Builds the navigation drawer's content: rows for navigation and outside actions, plus toggles
 * for temperature unit, distance unit, time format, lock screen, daily alarms and an ongoing
 * notification. After onCreateView inflates the layout, setupViews binds each row and toggle. It
 * seeds the toggle states from preferences or a stored Settings object, and only then attaches
 * listeners that save changes through PreferenceHelper and schedule or cancel AlarmManager work.
 * Lock screen state also arrives from outside through onLockStateChanged and an unlock
 * broadcast; the ignoreToggleChanges flag keeps those programmatic updates from re-running the
 * toggle's side effects. The host must call setUp before drawer actions, because it fills the
 * static drawer fields they use.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.MainActivity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.Settings;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service.AlarmService;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service.NotificationService;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service.ServiceLockScreen;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.NotificationPermissionChecker;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.PermissionHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.ShareHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.ConstantUrls;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.LockSettingsListener;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.widgets.WidgetProvider;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.widgets.WidgetProviderTrans;
import com.google.gson.reflect.TypeToken;
import com.hourlyforecast.lib.FeedbackMailer;

import java.lang.reflect.Type;
import java.util.Calendar;

public class NavigationDrawerFragment extends BaseWeatherFragment implements View.OnClickListener, LockSettingsListener {
    /**
     * Static, so shared by every instance; assigned in setUp, null until then and again once the
     * fragment that set them is destroyed.
     */
    public static View drawerView = null;
    public static DrawerLayout drawerLayout = null;
    private static ActionBarDrawerToggle drawerToggle;
    /**
     * Mirrors the "navigation_drawer_learned" default preference; loaded in onCreate and set to
     * true the first time the drawer opens.
     */
    private boolean userLearnedDrawer;
    private View rootView;
    private ToggleButton temperatureToggle;
    private ToggleButton distanceToggle;
    private ToggleButton ongoingNotificationToggle;
    private ToggleButton timeFormatToggle;
    private ToggleButton lockScreenToggle;
    private ToggleButton dailyNotificationToggle;
    /**
     * Position reported to NavigationDrawerCallbacks; onClick uses 0 for the location row and 1
     * for home. It survives recreation through onSaveInstanceState.
     */
    private int selectedPosition = 1;
    private LockSettingsListener lockSettingsListener;
    // Suppresses the lock screen and notification toggle listeners while their states are set
    // programmatically
    private boolean ignoreToggleChanges = false;
    private String source;
    /**
     * Active for the fragment's lifetime (registered in onCreate, unregistered in onDestroy); on
     * the unlock broadcast it reloads the daily notification and lock screen toggles from their
     * preferences.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // As in onResume: set before setChecked so that neither toggle listener re-runs its
            // side effects, and cleared after, so an unchanged lock state leaves no flag behind.
            ignoreToggleChanges = true;
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
            ignoreToggleChanges = false;
        }
    };
    /**
     * Kept from onCreate so onDestroy unregisters the receiver on the same object that registered
     * it.
     */
    private MainActivity hostActivity;

    /**
     * Receives every lock screen enable or disable made here; must be set before the lock toggle
     * or its dialog is used, since both call it without a null check.
     */
    public void setLockSettingsListener(LockSettingsListener lockSettingsListener) {
        this.lockSettingsListener = lockSettingsListener;
    }

    private NavigationDrawerCallbacks callbacks;
    /**
     * Queried when seeding the toggles and again on every notification toggle change, so each
     * answer reflects the current system notification setting.
     */
    private NotificationPermissionChecker notificationChecker;

    @Override
    public void onResume() {
        super.onResume();
        ignoreToggleChanges = true;
        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        ignoreToggleChanges = false;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationChecker = new NotificationPermissionChecker(getContext());
        userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);
        // Without saved state, selectedPosition keeps its default of 1.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
        hostActivity = (MainActivity) getActivity();
        hostActivity.registerReceiver(unlockReceiver, new IntentFilter("com.solranex.weatherforecast.livezone.liveforcast.unlock"));
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        hostActivity.unregisterReceiver(unlockReceiver);
        // The static drawer fields are released with the activity that set them, so they do not
        // keep it alive; a newer activity's fields stay.
        if (drawerLayout != null && drawerLayout.getContext() == hostActivity) {
            drawerView = null;
            drawerLayout = null;
            drawerToggle = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        setHasOptionsMenu(true);
        setupViews();
        hostActivity.setListener(this);
        return rootView;
    }

    public void setupViews() {
        TextView tvVersion = (TextView) rootView.findViewById(R.id.tv_version);
        // If the package lookup throws, the exception is swallowed and the version label keeps the
        // text from the layout.
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = pInfo.versionName;
            tvVersion.setText(getResources().getString(R.string.app_version) + " " + version);
        } catch (Exception e) {
        }
        LinearLayout navigation = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        LinearLayout home = (LinearLayout) rootView.findViewById(R.id.llHome);
        LinearLayout share = (LinearLayout) rootView.findViewById(R.id.llShare);
        LinearLayout feedback = (LinearLayout) rootView.findViewById(R.id.llfeedback);
        LinearLayout reportProblem = (LinearLayout) rootView.findViewById(R.id.llReportProblem);
        LinearLayout rate = (LinearLayout) rootView.findViewById(R.id.llRate);
        LinearLayout moreApps = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        LinearLayout location = (LinearLayout) rootView.findViewById(R.id.llLocation);
        LinearLayout removeAds = (LinearLayout) rootView.findViewById(R.id.llRemoveAds);
        LinearLayout llRadar = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);

        temperatureToggle = (ToggleButton) rootView.findViewById(R.id.tgTemperature);
        distanceToggle = (ToggleButton) rootView.findViewById(R.id.tgDistance);
        timeFormatToggle = (ToggleButton) rootView.findViewById(R.id.tg_time_format_menu);
        lockScreenToggle = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        dailyNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);
        location.setOnClickListener(this);
        navigation.setOnClickListener(this);
        home.setOnClickListener(this);
        share.setOnClickListener(this);
        feedback.setOnClickListener(this);
        reportProblem.setOnClickListener(this);
        rate.setOnClickListener(this);
        moreApps.setOnClickListener(this);
        removeAds.setOnClickListener(this);
        removeAds.setVisibility(View.GONE);
        llRadar.setOnClickListener(this);

        // The anonymous TypeToken subclass captures Settings as a runtime Type, so
        // PreferenceHelper can rebuild the stored object; a null result falls back to a default
        // Settings.
        Type type = new TypeToken<Settings>() {
        }.getType();
        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", type, getContext());
        if (settings == null) {
            settings = new Settings();
        }
        // Read once and captured by the listeners below. When false, the temperature, distance and
        // time format toggles change only on screen and write nothing.
        final boolean remember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));
        // Whether the system allows notifications decides if the daily toggle accepts taps. The
        // ongoing state set here is overwritten by either branch below.
        if (notificationChecker.isNotificationEnabled()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }

        // With remember set, states come from individual keys, some parsed with
        // Boolean.parseBoolean (null or anything but "true", ignoring case, gives false) and some
        // stored as booleans; otherwise they come from the Settings object. These setChecked calls
        // happen before any listener is attached, so they save and schedule nothing.
        if (remember) {

            timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
            temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
            distanceToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getActivity())));
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
            ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        } else {
            timeFormatToggle.setChecked(settings.isTimeFormat12);
            temperatureToggle.setChecked(settings.isTemperatureF);
            distanceToggle.setChecked(settings.isDistanceKm);
            dailyNotificationToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }

        // Saves the unit as the string "true" or "false". If the ongoing notification is on, it is
        // cancelled and rescheduled so its content is rebuilt with the new unit; then
        // TemperatureRefresher is refreshed.
        temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (remember) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "false", getActivity());
                    }
                    if (ongoingNotificationToggle.isChecked()) {
                        cancelNotifications();
                        scheduleNotifications();
                    }
                    ConstantUrls.TemperatureRefresher.refresh();
                }
            }
        });

        // Follows the temperature pattern but only saves and refreshes distance; it does no
        // notification or widget work.
        distanceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (remember) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", "false", getActivity());
                    }
                    ConstantUrls.DistanceRefresher.refresh();
                }
            }
        });

        // After saving, it refreshes the time format, makes home screen widgets reload their
        // lists, and reschedules the ongoing alarm. No cancel is needed, because
        // FLAG_CANCEL_CURRENT and setRepeating replace the existing PendingIntent and alarm.
        timeFormatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (remember) {
                    if (isChecked) {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", getActivity());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", getActivity());
                    }
                    ConstantUrls.TimeFormatRefresher.refresh();
                    updateWidgets();
                    if (ongoingNotificationToggle.isChecked()) {
                        scheduleNotifications();
                    }
                }
            }
        });

        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // One-shot guard: a programmatic change consumes the flag here. onResume, the
                // unlock receiver and onLockStateChanged clear the flag right after setChecked,
                // so for them it covers only that one call.
                if (ignoreToggleChanges) {
                    ignoreToggleChanges = false;
                    return;
                }
                // Turning off takes effect only after confirmation in the dialog. Turning on is
                // saved only when the lock screen permission is already held; otherwise the
                // permission is requested, and the toggle stays checked while the preference is
                // unchanged.
                if (!isChecked) {
                    showTurnOffLockScreenDialog();
                } else {
                    if (WeatherUtils.hasLockScreenPermission(getActivity())) {
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                        lockSettingsListener.onLockStateChanged(true, "LOCK_SETTINGS");
                        startLockScreen();
                    } else {
                        WeatherUtils.requestLockScreenPermission(getActivity());
                    }
                }
            }
        });

        dailyNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A state set from the preference by onResume or the unlock receiver is not
                // saved or scheduled again.
                if (ignoreToggleChanges) return;
                // When system notifications are off, the toast is shown and nothing is saved or
                // scheduled, yet the toggle keeps its new visual state.
                if (notificationChecker.isNotificationEnabled()) {
                    if (isChecked) {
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

        // Stores a boolean preference, not the "true"/"false" string used by the daily toggle.
        // Turning it on starts a 30 minute repeating alarm and also runs the service once right
        // away.
        ongoingNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ignoreToggleChanges) return;
                if (notificationChecker.isNotificationEnabled()) {
                    if (isChecked) {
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
     * Called only after the preference is saved. It starts ServiceLockScreen and asks for the
     * phone state permission only if it is not yet held; the service starts either way.
     */
    private void startLockScreen() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent service = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(service);
        if (!PermissionHelper.getInstance().hasPhoneStatePermission(getContext())) {
            PermissionHelper.getInstance().requestPhoneStatePermission(getContext());
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose and the toggle cannot stay off while
     * the preference still says on. Turn off stops the service, saves false and tells the
     * listener; Keep re-checks the toggle with the guard set, so the enable path does not run
     * again.
     */
    private void showTurnOffLockScreenDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                lockSettingsListener.onLockStateChanged(false, "LOCK_SETTINGS");
            }
        });
        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ignoreToggleChanges = true;
                lockScreenToggle.setChecked(true);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void closeDrawer() {
        // Does nothing until setUp has supplied the static drawer layout.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    /**
     * Tells both widget providers to reload the collection bound to adapter_view_flipper in each
     * placed widget; with no widgets placed, the id arrays are empty.
     */
    private void updateWidgets() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext());

        ComponentName thisWidget = new ComponentName(getContext(), WidgetProvider.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        appWidgetManager.notifyAppWidgetViewDataChanged(allWidgetIds, R.id.adapter_view_flipper);

        ComponentName transWidget = new ComponentName(getContext(), WidgetProviderTrans.class);
        int[] transWidgetIds = appWidgetManager.getAppWidgetIds(transWidget);
        appWidgetManager.notifyAppWidgetViewDataChanged(transWidgetIds, R.id.adapter_view_flipper);
    }

    @Override
    public void onClick(View v) {
        // Every row closes the drawer. The location and home rows also go through selectItem,
        // which reports position 0 or 1 to the host. The location case locks the drawer closed and
        // needs setUp to have run, because it uses drawerLayout directly.
        switch (v.getId()) {
            case R.id.llLocation:
                closeDrawer();
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;

            case R.id.llHome:
                selectItem(1, true);
                closeDrawer();
                break;


            case R.id.llWeatherRadar:
                closeDrawer();
                // The radar opens only when the context is a MainActivity; otherwise the click
                // just closes the drawer.
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            case R.id.llRemoveAds:
                closeDrawer();
                ShareHelper.openProInStore(getContext());
                break;
            case R.id.llRate:
                closeDrawer();
                ShareHelper.openAppInStore(getContext());
                break;
            case R.id.llMoreApp:
                closeDrawer();
                ShareHelper.openDeveloperPage(getContext());
                break;
            case R.id.llfeedback:
                closeDrawer();
                // The subject is the localized prefix, then " bggraph", then the version_code
                // string. Feedback and problem reports differ only in prefix and hint.
                String emailSubject = getString(R.string.feedback_mail_sub_str) + " bggraph" + getString(R.string.version_code);

                String emailHint = getString(R.string.feedback_hint_str);
                FeedbackMailer.sendFeedback(getContext(), ConstantUrls.BASE_MAIL_URL, emailSubject, emailHint);
                break;
            case R.id.llReportProblem:
                closeDrawer();
                emailSubject = getString(R.string.report_incorrect_st) + " bggraph" + getString(R.string.version_code);
                emailHint = getString(R.string.report_hint_str);
                FeedbackMailer.sendFeedback(getContext(), ConstantUrls.BASE_MAIL_URL, emailSubject, emailHint);
                break;
            case R.id.llShare:
                closeDrawer();
                ShareHelper.shareApp(getActivity());
                break;
            default:
                break;

        }
    }

    /**
     * Fills the static drawer fields and builds the toggle. The host must call it before drawer
     * clicks or options menu handling, which both rely on these fields.
     */
    public void setUp(int drawerId, DrawerLayout drawerLayout, Toolbar toolbar) {
        drawerView = getActivity().findViewById(drawerId);
        this.drawerLayout = drawerLayout;
        // Both drawer callbacks check isAdded, because the toggle can outlive the fragment's
        // attachment and getActivity would then return null.
        this.drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                // Written only once; later openings skip the preference write.
                if (!userLearnedDrawer) {
                    userLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean("navigation_drawer_learned", true).apply();

                }
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        this.drawerLayout.addDrawerListener(drawerToggle);
        // Posted so the toggle syncs after the pending layout pass, when the drawer's open or
        // closed state is known. The indicator is disabled, so this toggle puts no drawer icon in
        // the toolbar.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the position for instance state, closes the drawer when asked, and reports the
     * position if a host is attached.
     */
    public void selectItem(int position, boolean close) {
        selectedPosition = position;
        if (drawerLayout != null && close) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(selectedPosition);
        }
    }

    @Override
    public void onLockStateChanged(boolean isChecked, String source) {
        ignoreToggleChanges = true;
        lockScreenToggle.setChecked(isChecked);
        ignoreToggleChanges = false;
        this.source = source;
    }

    @Override
    public void onDistanceUnitChanged() {
        super.onDistanceUnitChanged();
        distanceToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", getActivity())));
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", getActivity())));
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", getActivity())));
    }

    /**
     * Host contract; onClick sends 0 for the location row and 1 for home.
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier NotificationService
     * PendingIntent. The alarm starts at the current time and repeats every 2 × 15 = 30 minutes,
     * and the service is also started directly so the notification appears without waiting.
     */
    private void scheduleNotifications() {
        Intent notificationIntent = new Intent(getActivity(), NotificationService.class);
        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar cal = Calendar.getInstance();
        am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES * 2, pendingIntent);
        getActivity().startService(new Intent(getActivity(), NotificationService.class));
    }

    /**
     * Cancels the alarm through an equal Intent with the same request code, then removes the
     * posted notification with id 1122.
     */
    private void cancelNotifications() {
        Intent notificationIntent = new Intent(getActivity(), NotificationService.class);
        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        am.cancel(PendingIntent.getService(getActivity(), 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        NotificationManagerCompat.from(getContext()).cancel(1122);
    }

    /**
     * Cancels first, so each scheduling leaves only one alarm per request code, then sets three
     * alarms with request codes 111, 112 and 113 at 6:00, 12:00 and 18:00.
     */
    private void scheduleDailyAlarms() {
        cancelDailyAlarms();
        scheduleAlarm(111, 6, 0, 0);
        scheduleAlarm(112, 12, 0, 0);
        scheduleAlarm(113, 18, 0, 0);
    }

    /**
     * The trigger is the next time the clock shows the given time. For example, at 14:30 hour 6
     * gives 06:00:00 tomorrow, then every INTERVAL_DAY. The HOUR_OF_DAY extra carries the hour to
     * AlarmService, and the milliseconds field keeps its current value.
     */
    private void scheduleAlarm(int requestCode, int hour, int min, int sec) {
        Intent notificationIntent = new Intent(getActivity(), AlarmService.class);
        notificationIntent.putExtra("HOUR_OF_DAY", hour);
        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), requestCode, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, sec);
        if (cal.before(Calendar.getInstance())) cal.add(Calendar.DAY_OF_MONTH, 1);
        am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Intent matching ignores extras, so an Intent without HOUR_OF_DAY still matches each
     * scheduled alarm; only the request code tells the three apart.
     */
    private void cancelDailyAlarms() {
        Intent notificationIntent = new Intent(getActivity(), AlarmService.class);
        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        am.cancel(PendingIntent.getService(getActivity(), 111, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        am.cancel(PendingIntent.getService(getActivity(), 112, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        am.cancel(PendingIntent.getService(getActivity(), 113, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
    }
}
