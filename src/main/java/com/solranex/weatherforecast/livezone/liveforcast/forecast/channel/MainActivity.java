/*
 * Runs the home screen of the weather app: a swipeable pager of saved addresses with an ad entry
 * kept last, a navigation drawer, a toolbar with location, gift and lock-screen buttons, and the
 * dialogs that send the user to network, GPS and permission settings. onCreate registers five
 * broadcast receivers that onDestroy must unregister, checks connectivity and permissions, then
 * builds the views; the pager adapter and the ads start after short delays. Location arrives
 * either through LocationService and the address broadcast, or through an IP lookup whose
 * callbacks rebuild the list. Settings screens and child activities report back through
 * onActivityResult by request code: 110, 115, 116, 888 and 1102.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.BaseActivity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.MyLocationActivity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.radar.RadarActivity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.adapter.DayPagerAdapter;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.custom.CustomViewPager;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.ApplicationModules;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.Preference;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.fragments.DayListFragment;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.fragments.HourlyForecastFragment;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.fragments.HourlyWeatherFragment;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.fragments.NavigationDrawerFragment;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.FamousCity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.LocationNetwork;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Address;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Geometry;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Location;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.BaseApplication;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.LocationFinder;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.RequestType;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service.LocationService;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service.NotificationService;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service.ServiceLockScreen;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.AdsHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.PermissionHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.PlaceStore;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.StatusBarHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.config.DimensionConfig;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.CirclePageIndicator;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.ClickListener;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.ForecastType;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.LockSettingsListener;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.pager.ForecastPageListener;
import com.google.android.gms.ads.AdListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hourlyforecast.lib.FeedbackMailer;
import com.hourlyforecast.lib.LibLauncher;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivity extends BaseActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback,
        NavigationDrawerFragment.NavigationDrawerCallbacks, LockSettingsListener {
    /**
     * Static reference assigned in initViews from the fragment manager; lockReceiver checks it for
     * null before use.
     */
    public static NavigationDrawerFragment navigationDrawerFragment;
    /**
     * Assigned to this in onCreate, after the receivers are registered and the location checks
     * have run.
     */
    public static MainActivity instance;
    public HourlyForecastFragment weatherFragment;
    public HourlyWeatherFragment secondaryFragment;
    public DayListFragment homeFragment;
    Handler handler;
    private ImageView homeImage;
    private ImageView locationImage, giftImage, lockImage;
    private LinearLayout locationLayout, titleLayout, lockLayout;
    private CustomViewPager viewPager;
    private TextView titleView, lockTextView;
    private RelativeLayout optionLayout;
    /**
     * Backing list for the pager. The receivers and the IP callbacks clear and refill this same
     * object in place. reloadAddresses swaps in a new list, so it rebuilds the adapter.
     * ensureAdItem keeps an ad entry at the end.
     */
    private ArrayList<Address> addresses = new ArrayList<Address>();
    private Toolbar toolbar;
    /**
     * Title last passed to setTitle; back navigation restores it when the last fragment is popped.
     */
    private String currentTitle;
    /**
     * Both come from the launching intent. While hasWidget is true, pager rebuilds and IP results
     * select the page whose formatted address matches widgetLocation.
     */
    private String widgetLocation;
    private boolean lockScreenOn = false;
    private ForecastPageListener pageChangeListener;
    /**
     * Resource id recorded by setHeaderImage. It stays 0 until that is called, and
     * setSearchBackground then falls back to bg1.
     */
    private int backgroundRes;
    private CirclePageIndicator pageIndicator;
    private ConnectivityManager connectivityManager;
    private DayPagerAdapter pagerAdapter;
    private boolean hasWidget;
    /**
     * Mirrors the KEY_FIRT_SETTINGS preference. It gates the one-time GPS settings prompt and is
     * cleared when onCreate shows that prompt.
     */
    private boolean firstSettings = false;
    private boolean currentLocationEnabled;
    private AlertDialog networkDialog, exitDialog;
    private ProgressDialog progressDialog;
    /**
     * True after the user taps the location icon. When addresses then arrive with at least two
     * entries, the pager jumps to page 1. Cancelling the GPS prompt uses an IP lookup instead of
     * the service.
     */
    private boolean locationRequested = false;
    /**
     * Count consecutive load failures of the gift interstitial and of the full-screen
     * interstitial. Each chain allows three reloads before the count resets.
     */
    private int interstitialRetries = 0, bannerRetries = 0;
    /**
     * localeChanged is set by localeReceiver and read in onRestoreInstanceState. alive turns false
     * in onDestroy, so IP lookup callbacks that arrive later are ignored.
     */
    public volatile boolean localeChanged = false;
    public volatile boolean alive = true;
    private LockSettingsListener lockListener;
    /**
     * Runs the IP-based location lookup. Results come back through onLocationIpLoaded and
     * onLocationIpFailed, which override BaseActivity.
     */
    private LocationFinder ipLocator;
    /**
     * Drives exitCheck; both fields are set to null once the activity finishes through that path.
     */
    private Handler exitHandler = new Handler();
    /**
     * Runs 3 s after startMarquee has set end ellipsis. A repeat limit of -1 makes the marquee
     * scroll without end.
     */
    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleView.setMarqueeRepeatLimit(-1);
            titleView.setSingleLine(true);
            titleView.setFocusable(true);
        }
    };
    /**
     * After scheduleExit, polls every 100 ms until FeedbackMailer reports pending. It then clears
     * that flag, stops polling and finishes the activity. While nothing is pending, it keeps
     * reposting itself.
     */
    private Runnable exitCheck = new Runnable() {
        @Override
        public void run() {
            if (FeedbackMailer.isPending()) {
                FeedbackMailer.setPending(false);
                exitHandler.removeCallbacks(exitCheck);
                exitCheck = null;
                exitHandler = null;
                finish();
            } else {
                exitHandler.postDelayed(this, 100);
            }
        }
    };
    /**
     * Handles the custom location-service broadcast. It re-reads the stored addresses into the
     * shared list, restores the trailing ad entry, and either creates the adapter or notifies it.
     */
    private BroadcastReceiver addressReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            dismissProgress();
            List<Address> addressList = ApplicationModules.getAddressList(context);
            addresses.clear();
            addresses.addAll(addressList);
            ensureAdItem(addresses);
            if (pagerAdapter == null) {
                setupPagerAdapter();
            } else {
                pagerAdapter.notifyDataSetChanged();
            }

            // Only a user-triggered request moves to page 1, and only when at least one address
            // exists besides the ad entry.
            if (viewPager != null && addresses.size() >= 2) {
                if (locationRequested) {
                    viewPager.setCurrentItem(1);
                }
            }
            if (viewPager.getCurrentItem() == 1) {
                pagerAdapter.updateFragment(1);
            }
        }
    };

    /**
     * Only records the change; the restart happens in onRestoreInstanceState.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            localeChanged = true;
        }
    };

    /**
     * Registered for CONNECTIVITY_ACTION in onCreate. Both try blocks swallow exceptions, so a
     * failure part way silently skips the remaining steps.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = false;
            try {
                connected = WeatherUtils.isNetworkConnected(MainActivity.this);
            } catch (Exception e) {
            }
            try {
                if (connected) {
                    if (networkDialog != null && networkDialog.isShowing())
                        networkDialog.dismiss();

                    loadAds();
                    boolean enable = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);

                    Address currentAddress = ApplicationModules.getCurrentAddress(getActivity());
                    // With no stored current address and current location enabled, an IP lookup
                    // with a progress dialog runs. In every other case the pager is rebuilt from
                    // the stored list.
                    if (currentAddress == null && enable) {
                        requestLocationByIp(true);
                    } else {
                        reloadAddresses();
                    }
                } else {
                    // When offline, any pending progress dialog is closed so no spinner is left
                    // waiting, and a toast reports the missing network.
                    dismissProgress();
                    Toast.makeText(getActivity(), getActivity().getString(R.string.network_not_found),
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Listens for the custom unlock action. It re-syncs the lock icon with KEY_LOCK_SCREEN, then
     * calls the drawer fragment's onResume directly when the fragment exists.
     */
    private BroadcastReceiver lockReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            boolean booleanSPR = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
            if (booleanSPR) {

                lockImage.setImageResource(R.drawable.ic_lock_home);

            } else {

                lockImage.setImageResource(R.drawable.ic_unlock_home);
            }
            if (MainActivity.navigationDrawerFragment != null) {
                MainActivity.navigationDrawerFragment.onResume();
            }

        }

    };

    public static MainActivity getInstance() {
        if (instance == null) {
            instance = new MainActivity();
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState restores no saved fragment state, so the
        // pager and the drawer are always built fresh.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        UtilsLib.preventCrashError(this);
        ipLocator = new LocationFinder(this);
        configureIconSizes();
        firstSettings = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);
        // Each registration here is paired with an unregisterReceiver in onDestroy. Dropping one
        // side leaks the receiver, or makes unregisterReceiver throw for a receiver that was never
        // registered.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(addressReceiver, new IntentFilter("com.droidteam.weather.location.service"));
        registerReceiver(lockReceiver, new IntentFilter("com.solranex.weatherforecast.livezone.liveforcast.unlock"));
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        loadFamousCities();

        // When online and location permission is held, either the one-time GPS prompt (GPS off on
        // first run) or the location service starts. Without permission, it is requested and
        // onRequestPermissionsResult handles the answer.
        if (WeatherUtils.isNetworkConnected(MainActivity.this)) {

            if (RuntimePermissions.checkAccessLocationPermission(getActivity())) {
                if (!isGpsEnabled() && firstSettings) {
                    firstSettings = false;
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivity());
                    showGpsSettingsDialog();
                } else {
                    ensureLocationService();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getActivity());
            }
        }

        // Starts or stops the lock-screen service on every launch to match KEY_LOCK_SCREEN.
        updateLockScreenService();
        instance = this;
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        initViews();
        // 1.5 s after creation, and only if still online, the hourly panel is launched and the ads
        // load. By then initViews has set giftImage, which loadAds uses.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (WeatherUtils.isNetworkConnected(MainActivity.this)) {
                    showHourlyForecastPanel();
                    loadAds();
                }
            }
        }, 1500);
        // bg1 is the initial header; setHeaderImage and setSearchBackground change it later.
        WeatherUtils.setHeaderBackground(MainActivity.this, R.drawable.bg1, homeImage);
    }

    /**
     * Shows the location-mode prompt only when GPS is on but the mode is not high accuracy. The
     * service starts in every case, and the method always returns true.
     */
    public boolean ensureLocationService() {
        boolean permissionEnable = true;

        if (!isLocationModeOn() && isGpsEnabled()) {
            showLocationModeDialog();
        }

        startService(new Intent(this, LocationService.class));

        return permissionEnable;
    }

    /**
     * Returns whether location is usable. On KitKat and later this comes from the LOCATION_MODE
     * setting; earlier it comes from whether any provider is listed as allowed.
     */
    public boolean isLocationModeOn() {

        boolean isUsable = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int canAccess = 0;
            try {
                canAccess = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            // Only high accuracy mode counts as usable
            if (canAccess == 0 || canAccess != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                isUsable = false;
            }
        } else {
            String locationMode = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

            isUsable = !TextUtils.isEmpty(locationMode);
        }

        return isUsable;
    }


    /**
     * Prompts about a location mode that is not high accuracy. One callback clears
     * locationRequested and closes the progress dialog. The other opens location settings with
     * code 116, which onActivityResult handles.
     */
    private void showLocationModeDialog() {
        new MaterialDialog.Builder(getActivity())
                .content(R.string.lbl_alert_gps_low_accuracy_mode)
                .cancelable(false)
                .negativeText(R.string.button_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        locationRequested = false;
                        dismissProgress();
                    }
                })
                .positiveText(R.string.settings)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 116);
                    }
                })
                .build().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // activate here and deactivate in onPause bracket the time in the foreground. The lock
        // icon is re-read from the preference, and the visible page is refreshed once an adapter
        // exists.
        BaseApplication.activate();
        updateLockImage();
        if (pagerAdapter != null) {
            pagerAdapter.refreshPage(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.deactivate();
    }

    @Override
    protected void onStop() {
        // Ads are hidden before stopping; handleBackPress and handleNavigationClick also hide them
        // after popping a fragment.
        WeatherUtils.setAdVisible(this, false);
        super.onStop();
    }


    @Override
    protected void onDestroy() {
        // Cleared first so that IP callbacks arriving during teardown see the activity as gone.
        // Every receiver registered in onCreate is unregistered here.
        alive = false;
        unregisterReceiver(addressReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(lockReceiver);
        unregisterReceiver(timeTickReceiver);
        super.onDestroy();
    }

    /**
     * topOffset is 35 plus the status bar height converted to dp; a 24 dp status bar gives 59.
     * adHeight is fixed at 220.
     */
    private void configureIconSizes() {
        int statusBarHeight = StatusBarHelper.getStatusBarHeight(getActivity());
        int heightdp = (int) UtilsLib.convertPixelsToDp(getActivity(), statusBarHeight);
        DimensionConfig.topOffset = 35 + heightdp;
        DimensionConfig.adHeight = 220;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the notification alarm is re-armed each time the activity
        // becomes visible.
        scheduleNotification();
    }

    /**
     * Only acts when the ongoing-notification preference is on. It arms a repeating alarm that
     * starts NotificationService now and every half hour after, and it also starts the service at
     * once. FLAG_CANCEL_CURRENT with request code 0 replaces any earlier intent instead of adding
     * a second alarm.
     */
    public void scheduleNotification() {
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            Intent intent = new Intent(this, NotificationService.class);
            AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            Calendar calendar = Calendar.getInstance();
            manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
            startService(new Intent(this, NotificationService.class));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // After a locale change, the activity relaunches itself in a cleared, fresh task so
        // resources load in the new language, then finishes this instance.
        if (localeChanged) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * All ad loads are skipped offline; connectivityReceiver calls this again on reconnect. The
     * native ad stored here is the one the exit dialog shows.
     */
    private void loadAds() {
        if (UtilsLib.isNetworkConnect(getActivity())) {
            loadTopAd();
            ForecastType.nativeAd = AdsHelper.createNativeAd(this);
            loadInterstitialAd();
            loadMiddleAd();
            loadBannerAd();
        }
    }

    /**
     * The top banner is hidden when loading fails and shown when it loads, through the static
     * field it was assigned to.
     */
    private void loadTopAd() {
        ForecastType.topBanner = AdsHelper.createBannerAd(getActivity(), new AdListener() {

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                ForecastType.topBanner.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ForecastType.topBanner.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * Besides toggling visibility, a loaded middle banner is handed via setupBanner to whichever
     * of the two fragments exist at that moment.
     */
    private void loadMiddleAd() {
        ForecastType.middleBanner = AdsHelper.createBannerAd(getActivity(), new AdListener() {

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                ForecastType.middleBanner.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ForecastType.middleBanner.setVisibility(View.VISIBLE);
                if (homeFragment != null) {
                    homeFragment.setupBanner();
                }

                if (weatherFragment != null) {
                    weatherFragment.setupBanner();
                }
            }
        });
    }

    /**
     * The gift icon shows only while a gift interstitial is loaded. Closing the ad reloads it. A
     * failure retries: the fourth failure in a row stops reloading and resets the counter to 0 for
     * the next chain.
     */
    private void loadInterstitialAd() {
        giftImage.setVisibility(View.GONE);
        ForecastType.giftInterstitial = AdsHelper.createGiftInterstitial(getActivity());
        ForecastType.giftInterstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                giftImage.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                giftImage.setVisibility(View.GONE);
                interstitialRetries = 0;
                ForecastType.giftInterstitial.loadAd(AdsHelper.defaultRequest);
            }

            @Override
            public void onAdFailedToLoad(int i) {

                giftImage.setVisibility(View.GONE);
                if (interstitialRetries < 3) {
                    ForecastType.giftInterstitial.loadAd(AdsHelper.defaultRequest);
                    interstitialRetries++;
                } else {
                    interstitialRetries = 0;
                }
            }

        });
    }

    /**
     * Sets up the full-screen interstitial with the same close-and-reload and three-retry scheme
     * as the gift one. A successful load also resets its counter.
     */
    private void loadBannerAd() {
        ForecastType.fullScreenInterstitial = AdsHelper.createFullScreenInterstitial(getActivity());
        ForecastType.fullScreenInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerRetries = 0;
            }

            @Override
            public void onAdClosed() {
                bannerRetries = 0;
                ForecastType.fullScreenInterstitial.loadAd(AdsHelper.defaultRequest);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                if (bannerRetries < 3) {
                    ForecastType.fullScreenInterstitial.loadAd(AdsHelper.defaultRequest);
                    bannerRetries++;
                } else {
                    bannerRetries = 0;
                }
            }
        });
    }

    /**
     * Checks only the GPS provider, not network-based location.
     */
    public boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        DebugLog.loge("Location enable:  " + gpsEnabled);
        return gpsEnabled;
    }

    /**
     * Non-cancelable prompt to turn on GPS. The settings button opens location settings with code
     * 116. Cancel runs an IP lookup when the user asked for their location; otherwise it starts
     * LocationService anyway.
     */
    private void showGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_settings);

        builder.setMessage(R.string.msg_gps_settings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 116);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (locationRequested) {
                    requestLocationByIp(true);
                } else {
                    startService(new Intent(MainActivity.this, LocationService.class));
                }
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        // Code 1004 is handled as the location permission answer and 1010 as the phone state one.
        // An empty grantResults, as when the request is interrupted, counts as denied.
        switch (requestCode) {
            case 1004: {

                boolean granted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (granted) {

                    // Permission granted but GPS off: the GPS prompt shows, and the first-run
                    // preference is cleared so onCreate does not prompt again.
                    if (!isGpsEnabled()) {

                        showGpsSettingsDialog();
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivity());
                    } else {

                        ensureLocationService();
                    }
                } else {
                    // Denied: the page jump is cancelled, and an IP lookup supplies the location
                    // instead.
                    locationRequested = false;
                    requestLocationByIp(true);
                }
                break;
            }

            case 1010: {
                boolean granted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
                }
            }
        }
    }

    /**
     * Opens Wi-Fi settings with code 115 only when there is no active connected network, and
     * returns whether it did so.
     */
    public boolean openWifiSettingsIfOffline() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        boolean openSettings = info == null || !info.isConnected();
        if (openSettings) {
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 115);
        }
        return openSettings;
    }

    private void updateLockScreenService() {
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)) {
            startLockScreen();
        } else {
            stopLockScreen();
        }
    }

    /**
     * The lock-screen service starts first; the phone-state permission is requested only when it
     * is missing.
     */
    private void startLockScreen() {
        startService(new Intent(this, ServiceLockScreen.class));
        if (!PermissionHelper.getInstance().hasPhoneStatePermission(getActivity())) {
            PermissionHelper.getInstance().requestPhoneStatePermission(getActivity());
        }
    }

    private void stopLockScreen() {
        stopService(new Intent(this, ServiceLockScreen.class));
    }

    /**
     * Any exception from launching the library panel is printed and ignored, so startup continues.
     */
    private void showHourlyForecastPanel() {
        try {
            LibLauncher.start(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Closes any earlier dialog first, so at most one progress dialog exists. The user cannot
     * cancel it; only dismissProgress closes it.
     */
    private void showProgress(String message) {
        try {
            dismissProgress();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the shared list from storage and adds the trailing ad entry. It then starts an IP
     * lookup when online, current location is on, and the stored current address has no
     * coordinates.
     */
    private void loadAddresses() {
        addresses.clear();
        addresses.addAll(ApplicationModules.getAddressList(getActivity()));
        ensureAdItem(addresses);
        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
        if (WeatherUtils.isNetworkConnected(MainActivity.this) && currentLocationEnabled) {
            Address current = ApplicationModules.getCurrentAddress(getActivity());
            if (current == null || current.getGeometry() == null) {
                requestLocationByIp(true);
            }
        } else if (!WeatherUtils.isNetworkConnected(MainActivity.this)) showNetworkSettingsDialog();
    }

    /**
     * Does nothing while a lookup is already running or when offline, so repeated triggers never
     * start parallel lookups. With show true, the detecting-data progress dialog appears.
     */
    private void requestLocationByIp(boolean show) {
        if (!ipLocator.isLocating()) {
            if (WeatherUtils.isNetworkConnected(this)) {
                DebugLog.loge("requestLocationIP");
                if (show) {
                    showProgress(getString(R.string.alert_detecting_data));
                }
                ipLocator.findLocation(getActivity());
            }
        }
    }

    /**
     * Non-cancelable. It is kept in networkDialog so connectivityReceiver and the 115 result can
     * close it when the network returns. Each call creates a new dialog and overwrites that
     * reference.
     */
    private void showNetworkSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openWifiSettingsIfOffline();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        networkDialog = builder.create();
        networkDialog.show();
    }

    /**
     * Builds a new adapter and page listener around the current addresses object. It starts on
     * page 1 when the list holds at least two entries, an address plus the ad. Exceptions, for
     * example before viewPager is found, are swallowed.
     */
    private void setupPagerAdapter() {
        try {
            pagerAdapter = new DayPagerAdapter(getSupportFragmentManager(), addresses);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);
            final float density = getResources().getDisplayMetrics().density;
            // Indicator dots have a 5 dp radius; at density 2.0 that is 10 px.
            pageIndicator.setRadius(5 * density);
            pageChangeListener = new ForecastPageListener(viewPager, pagerAdapter, addresses);
            pageIndicator.setOnPageChangeListener(pageChangeListener);
            if (addresses.size() >= 2) {
                viewPager.setCurrentItem(1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Matches the formatted address without regard to case. The page used is the list index plus
     * one, so a match at index 0 selects page 1. Only the first match counts; no match leaves the
     * page unchanged.
     */
    private void selectAddressByName(String locationName) {
        if (viewPager != null) {
            for (int i = 0; i < addresses.size(); i++) {
                if (addresses.get(i).getFormatted_address().equalsIgnoreCase(locationName)) {
                    viewPager.setCurrentItem(i+1);
                    break;
                }
            }
        }
    }

    /**
     * Builds a fresh list instead of refilling the field, assigns it, and rebuilds the adapter so
     * the pager works on the new object. The widget's location is then selected again.
     */
    public void reloadAddresses() {
        ArrayList<Address> addressList = new ArrayList<Address>(ApplicationModules.getAddressList(getActivity()));
        ensureAdItem(addressList);
        if (addressList != null) {
            this.addresses = addressList;
            setupPagerAdapter();
            if (hasWidget) {
                selectAddressByName(widgetLocation);
            }
        }
    }

    /**
     * Reads the addresses and launch extras, finds the views, wires the drawer, toolbar and button
     * listeners, and delays the first pager setup by one second.
     */
    private void initViews() {
        boolean enable = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // Runs before the pager view is looked up. It only fills the list and, when needed, starts
        // an IP lookup or shows the network dialog.
        loadAddresses();
        widgetLocation = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);

        viewPager = (CustomViewPager) findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicatorHome);
        // The adapter is built one second later. One built sooner by an address broadcast or
        // reloadAddresses is replaced at that point.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setupPagerAdapter();
                if (hasWidget) {
                    selectAddressByName(widgetLocation);
                }
            }
        }, 1000L);

        locationLayout = (LinearLayout) findViewById(R.id.llLocation);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        View drawerView = findViewById(R.id.navigation_drawer);
        optionLayout = (RelativeLayout) findViewById(R.id.rl_option_home);
        titleLayout = (LinearLayout) findViewById(R.id.llTitleToolbar);
        homeImage = (ImageView) findViewById(R.id.ivHome);
        locationImage = (ImageView) findViewById(R.id.ivLocation);
        giftImage = (ImageView) findViewById(R.id.iv_gift_home);
        lockImage = (ImageView) findViewById(R.id.iv_lock_home);
        lockLayout = (LinearLayout) findViewById(R.id.ll_lock_home);
        lockTextView = (TextView) findViewById(R.id.tv_lock_home);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleView = (TextView) toolbar.findViewById(R.id.tvTitle);
        // The title shows the advertisement label until setTitle is called.
        titleView.setText(getString(R.string.txt_advertisement));

        titleView.setSelected(true);
        giftImage.setVisibility(View.GONE);
        // The drawer fragment must be present in the layout; it reports lock changes back through
        // onLockStateChanged.
        navigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        navigationDrawerFragment.setLockSettingsListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        assert drawerView != null;
        // The drawer takes 80% of the screen width, for example 864 px on a display 1080 px wide.
        drawerView.getLayoutParams().width = width * 8 / 10;

        if (enable) {
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }

        navigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                drawerLayout,
                toolbar);

        // The action bar's own title and up arrow are turned off; the toolbar's TextView and
        // navigation listener take their place.
        setSupportActionBar(toolbar);

        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // The pager stops taking clicks while the drawer is open and takes them again once it
        // closes.
        DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                viewPager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                viewPager.setClickable(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        };
        drawerLayout.addDrawerListener(drawerListener);
        // The navigation icon either pops a fragment or toggles the drawer, through
        // handleNavigationClick.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNavigationClick();
            }
        });

        // Ignored while the drawer is open. Opening the locations screen locks the drawer closed
        // until back navigation unlocks it; the screen returns with code 110.
        titleLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (!NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    if (WeatherUtils.isNetworkConnected(MainActivity.this)) {
                        Intent myLocationIntent = new Intent(MainActivity.this, MyLocationActivity.class);
                        startActivityForResult(myLocationIntent, 110);
                        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    } else {
                        showNetworkSettingsDialog();
                    }
                }
            }
        });


        assert locationLayout != null;
        locationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasWidget is cleared so later rebuilds stop jumping to the widget's city, and
                // locationRequested moves the pager to page 1 when the address arrives. Online
                // with permission and GPS on: progress and service; GPS off: GPS prompt; no
                // permission: request it; offline: network dialog.
                hasWidget = false;
                locationRequested = true;
                if (WeatherUtils.isNetworkConnected(MainActivity.this)) {
                    if (RuntimePermissions.checkAccessLocationPermission(getActivity())) {

                        if (isGpsEnabled()) {

                            showProgress(getString(R.string.alert_detecting_data));
                            ensureLocationService();
                        } else {

                            showGpsSettingsDialog();
                        }
                    } else {

                        RuntimePermissions.requestLocationPermission(getActivity());
                    }
                } else {
                    showNetworkSettingsDialog();

                }
            }
        });

        // Online, the gift icon shows the loaded interstitial or restarts loading; offline, it
        // opens Wi-Fi settings.
        giftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WeatherUtils.isNetworkConnected(getActivity())) {
                    showInterstitialOrLoad();
                } else {
                    openWifiSettingsIfOffline();
                }
            }
        });


        lockLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the stored lock state on each click. Turning the lock on needs overlay
                // permission; otherwise requestOverlayPermission runs, and the 1102 branch of
                // onActivityResult checks that permission again. Turning the lock off goes through
                // a confirmation dialog.
                lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity());
                ForecastType.lockFlag = false;

                if (!lockScreenOn) {
                    if (WeatherUtils.hasOverlayPermission(MainActivity.this)) {
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                        lockImage.setImageResource(R.drawable.ic_lock_home);
                        lockListener.onLockStateChanged(true, "LOCK_HOME");
                        Toast.makeText(getActivity(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                        startLockScreen();



                    } else {

                        WeatherUtils.requestOverlayPermission(MainActivity.this);
                    }

                } else {

                    showLockOffDialog();
                }



            }
        });

        // Syncs the icon with the stored preference now that the views exist.
        updateLockImage();
    }

    public TextView getTitleView() {
        return lockTextView;
    }



    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Only the confirm button changes anything: it saves the lock as off, swaps the icon, notifies
     * lockListener and stops the service. The keep button just closes the dialog.
     */
    private void showLockOffDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);

        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                lockImage.setImageResource(R.drawable.ic_unlock_home);
                lockListener.onLockStateChanged(false, "LOCK_HOME");
                stopLockScreen();

            }
        });

        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        builder.setCancelable(false);
        builder.show();

    }

    //check if the lock screen value is turned on or off and display an image accordingly
    private void updateLockImage() {

        lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity());

        if (lockScreenOn) {
            lockImage.setImageResource(R.drawable.ic_lock_home);

        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }

    }

    public void setLocationClickable(boolean clickable) {
        locationLayout.setClickable(clickable);
        titleLayout.setClickable(clickable);
    }

    /**
     * The option bar's add-place view, which pages hide once more than 3 places are saved.
     */
    public View getAddLocationView() {
        return locationLayout;
    }

    /**
     * Lets the pager be swiped again once a page has loaded.
     */
    public void setRefreshEnabled(boolean enabled) {
        viewPager.setPagingEnabled(enabled);
    }

    public void setNavigationIconDrawable(Drawable drawable) {
        toolbar.setNavigationIcon(drawable);
    }


    /**
     * The title is saved after the marquee restarts, so back navigation can put back the last
     * title set here.
     */
    public void setTitle(String title) {
        titleView.setText(title);
        startMarquee();
        currentTitle = title;
    }

    /**
     * Each call starts with plain end ellipsis and cancels any pending switch. The marquee
     * therefore begins 3 s after the latest title change, not the first.
     */
    public void startMarquee() {
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine(true);
        titleView.setFocusable(true);
        if (handler == null)
            handler = new Handler();
        handler.removeCallbacks(marqueeRunnable);
        handler.postDelayed(marqueeRunnable, 3000L);
    }

    /**
     * Hides the pager, the option bar and the location icon while a full-screen fragment shows.
     * handleBackPress, handleNavigationClick and restoreToolbarState show them again.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showFragmentMode(int resID) {
        homeImage.setBackgroundResource(resID);
        locationImage.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        optionLayout.setVisibility(View.GONE);
    }

    /**
     * false restores the recorded header background, or bg1 when none is recorded (backgroundRes
     * 0); true uses the search background.
     */
    public void setSearchBackground(boolean isSearch) {
        if (!isSearch) {
            if (backgroundRes != 0) {
                homeImage.setBackgroundResource(backgroundRes);
            } else {
                homeImage.setBackgroundResource(R.drawable.bg1);
            }
        } else {
            homeImage.setBackgroundResource(R.drawable.bg_search_location);
        }
    }

    /**
     * Recorded so setSearchBackground and handleNavigationClick can restore it later.
     */
    public void setHeaderImage(int resId) {
        this.backgroundRes = resId;
        homeImage.setImageResource(resId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Read once at the start; the 115 branch uses it to decide whether location must be
        // fetched.
        boolean enable = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);

        // 115 is the return from Wi-Fi settings. Online: close the network dialog, maybe prompt
        // for GPS on first run, then fetch location if current location is on but no coordinates
        // are stored; otherwise refresh the visible page. Still offline: show the network dialog
        // again.
        if (requestCode == 115) {
            Address current = ApplicationModules.getCurrentAddress(MainActivity.this);
            if (WeatherUtils.isNetworkConnected(MainActivity.this)) {
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                }

                if (RuntimePermissions.checkAccessLocationPermission(getActivity())) {
                    if (enable && !isGpsEnabled() && firstSettings) {
                        showGpsSettingsDialog();
                    }
                }
                if ((current == null || current.getGeometry() == null) && enable) {
                    // The service path needs a location provider turned on and permission held;
                    // otherwise the IP lookup runs.
                    if (WeatherUtils.isLocationProviderOn(getActivity()) && RuntimePermissions.checkAccessLocationPermission(getActivity())) {
                        ensureLocationService();
                    } else {
                        requestLocationByIp(true);

                    }

                } else {
                    if (pagerAdapter != null)
                        pagerAdapter.updateFragment(viewPager.getCurrentItem());
                }
            } else {
                showNetworkSettingsDialog();
            }

        }
        // 110 is the locations screen returning. The drawer, locked while that screen was open,
        // is unlocked. With RESULT_OK a changed list is reloaded in place, the pager rebuilt and
        // the widgets refreshed; then the chosen address is selected.
        if (requestCode == 110) {
            NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        if (resultCode == RESULT_OK && (requestCode == 110)) {
            if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                refreshAddressList();
                setupPagerAdapter();
                WeatherUtils.refreshWidgets(this);
            }
            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                selectAddressByName(data.getStringExtra(
                        "KEY_FORMATTED_ADDRESS"));
            }
        }
        // 116 is the return from location settings, whichever dialog opened them. GPS now on
        // starts the service with a progress dialog; otherwise an IP lookup runs.
        if (requestCode == 116) {

            if (isGpsEnabled()) {
                showProgress(getString(R.string.alert_detecting_data));
                ensureLocationService();
            } else {
                requestLocationByIp(true);
            }
        }

        // The 1102 branch checks overlay permission. Without it, only the listener is told the
        // lock is off. With it, the same steps run as for turning the lock on directly. Either way
        // the icon is re-synced afterwards.
        if (requestCode == 1102) {
            if (!WeatherUtils.hasOverlayPermission(this)) {
                lockListener.onLockStateChanged(false, "LOCK_HOME");
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                lockImage.setImageResource(R.drawable.ic_lock_home);
                lockListener.onLockStateChanged(true, "LOCK_HOME");
                Toast.makeText(getActivity(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();

                startLockScreen();
            }
            updateLockImage();
        }

        // 888 is the radar screen started by openRadar. With RESULT_OK and an ADDRESS_NAME extra,
        // it may reload the list as 110 does, then selects that address.
        if (resultCode == RESULT_OK && (requestCode == 888)) {
            if (data.getExtras() != null && data.getExtras().containsKey("ADDRESS_NAME")) {
                if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    refreshAddressList();
                    setupPagerAdapter();
                    WeatherUtils.refreshWidgets(this);
                }
                selectAddressByName(data.getExtras().getString("ADDRESS_NAME"));
            }
        }
        // super runs last, after every branch has handled the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reloads the shared list in place. A leading current-address entry without coordinates
     * triggers an IP lookup, and the location icon follows the current-location preference.
     */
    private void refreshAddressList() {
        addresses.clear();
        addresses.addAll(ApplicationModules.getAddressList(getActivity()));
        ensureAdItem(addresses);
        if (!addresses.isEmpty() && addresses.get(0).isCurrentAddress
                && addresses.get(0).getGeometry() == null) {

            requestLocationByIp(true);
        }
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getActivity())) {
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }
    }

    /**
     * Callable at any time: a null or hidden dialog is skipped, and an exception from dismiss is
     * printed instead of thrown.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when the IP lookup fails and no stored current address has coordinates. It shows
     * whatever list Preference holds plus the ad entry, or only the ad entry when Preference holds
     * none.
     */
    private void loadFallbackAddresses() {
        try {
            dismissProgress();
            addresses.clear();
            if (Preference.getAddressList(this) != null) {
                addresses.addAll(Preference.getAddressList(this));
            }
            ensureAdItem(addresses);
            setupPagerAdapter();
        } catch (Exception e) {
        }
    }

    /**
     * Any Volley error also closes the progress dialog, after the base handling.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        dismissProgress();
    }

    /**
     * Only failures of the current-location IP request count, and only while alive. A stored
     * current address with coordinates leaves the pager as it is; otherwise the fallback list
     * shows with the error message.
     */
    @Override
    public void onLocationIpFailed(RequestType requestTag, int errorCode, String message) {
        super.onLocationIpFailed(requestTag, errorCode, message);
        if (requestTag.equals(RequestType.CURRENT_LOCATION_IP)) {
            if (alive) {
                dismissProgress();
                Address address = (Address) PreferenceHelper.getObjectSPR(
                        "KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
                        }.getType(), getActivity());
                if (address == null || address.getGeometry() == null) {
                    loadFallbackAddresses();
                    UtilsLib.showToast(this, message);
                }
            }
        }

    }

    /**
     * Accepts only responses that contain country_code. The stored current address, or a new one,
     * gets the name city,country (city X and country Y give "X,Y") and the looked-up coordinates.
     * It is saved with current location switched on. The list and pager then update as in
     * addressReceiver, and locationRequested is cleared after the jump to page 1.
     */
    @Override
    public void onLocationIpLoaded(RequestType requestType, String response, String extra) {
        super.onLocationIpLoaded(requestType, response, extra);
        try {
            if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
                if (alive && response.contains("country_code")) {
                    locationImage.setVisibility(View.VISIBLE);
                    LocationNetwork location = parseLocationJson(response);
                    Address currentAddress = ApplicationModules.getCurrentAddress(getActivity());
                    if (currentAddress == null) {
                        currentAddress = new Address();
                    }
                    try {
                        currentAddress.setFormatted_address(location.getCity() + "," + location.getCountry());
                        currentAddress.setGeometry(new Geometry(new Location(location.getLatitude(), location.getLongitude())));

                        PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", getActivity());
                        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, MainActivity.this);
                    } catch (Exception e) {
                        // If filling the address fails, an address with no name still gets the
                        // generic current-location label. It is then saved below with whatever
                        // geometry it already had.
                        if (currentAddress.getFormatted_address() == null
                                || currentAddress.getFormatted_address().isEmpty()) {
                            currentAddress.setFormatted_address(getString(R.string.txt_current_location));
                        }
                    }


                    // Saved again so the address is stored in the fallback-label case too.
                    PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", getActivity());

                    addresses.clear();
                    addresses.addAll(ApplicationModules.getAddressList(getActivity()));
                    ensureAdItem(addresses);
                    dismissProgress();
                    if (pagerAdapter == null) {
                        setupPagerAdapter();
                    } else {
                        pagerAdapter.notifyDataSetChanged();
                    }

                    if (viewPager != null && addresses.size() >= 2) {
                        if (locationRequested) {
                            locationRequested = false;
                            viewPager.setCurrentItem(1);
                        }
                    }
                    if (viewPager.getCurrentItem() == 1) {
                        pagerAdapter.updateFragment(1);
                    }
                    // A widget launch then moves the pager to the widget's city, after the page 1
                    // jump.
                    if (hasWidget) {
                        selectAddressByName(widgetLocation);
                    }
                    PlaceStore.loadLocalCitiesIfEmpty(this, location.getCountry());
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Parses the text into a JSON tree, then maps the tree to LocationNetwork. Any parse error is
     * printed and null is returned.
     */
    private LocationNetwork parseLocationJson(String json) {
        LocationNetwork objLocation = null;
        try {
            Gson gson = new Gson();
            JsonObject obj = gson.fromJson(json, JsonObject.class);
            objLocation = gson.fromJson(obj, new TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objLocation;
    }


    /**
     * Replaces whatever fragment_container holds. commit throws once the activity's state is
     * saved; the catch then drops the change silently.
     */
    public void showFragment(Fragment fragment, boolean isAddToBackStack) {
        try {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            if (isAddToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Fragments call this for their own back action; it takes the same path as system back.
     */
    @Override
    public synchronized void onFragmentBack() {
        handleBackPress();
    }

    /**
     * popBackStack is asynchronous, so the count read after it still includes the entry being
     * popped. A count of 1 or less therefore means the last fragment is leaving; the home toolbar,
     * title, menu icon and drawer unlock are then restored.
     */
    public void handleBackPress() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                viewPager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                WeatherUtils.setAdVisible(this, false);

                if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setSearchBackground(false);
                    setTitle(currentTitle);
                    setNavigationIconDrawable(getResources().getDrawable(R.drawable.ic_menu));
                    restoreToolbarState();
                    optionLayout.setVisibility(View.VISIBLE);
                    setLocationViewsClickable(false);
                }

            } else {
                // With no fragments, an open drawer closes first; otherwise the exit flow runs.
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
                } else {

                    // When handleExitPrompt returns false, the exit dialog shows unless
                    // never-show-again is set, in which case the activity just finishes. When it
                    // returns true, scheduleExit waits for FeedbackMailer before finishing.
                    if (!FeedbackMailer.handleExitPrompt(this, 1, ForecastType.feedbackAdId,
                            getString(R.string.app_name) + " bggraph" + getString(R.string.version_code))) {
                        SharedPreferences exitPref = getSharedPreferences("com.solranex.weatherforecast.livezone.liveforcast.EXIT_APP_PREF", Context.MODE_PRIVATE);
                        boolean neverShowAgain = exitPref.getBoolean("EXIT_APP_SEL", false);
                        if (!neverShowAgain) {
                            showExitDialog();
                        } else finish();
                    } else {
                        scheduleExit();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts exitCheck's 100 ms polling loop.
     */
    private void scheduleExit() {
        exitHandler.postDelayed(exitCheck, 100);
    }

    /**
     * Re-enables the title. The location icon is enabled and shown only when current location is
     * on, and hidden otherwise.
     */
    private void restoreToolbarState() {
        titleLayout.setEnabled(true);
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this)) {
            locationImage.setEnabled(true);
            locationImage.setVisibility(View.VISIBLE);
        } else {
            locationImage.setVisibility(View.GONE);
        }
    }

    /**
     * The checkbox writes EXIT_APP_SEL on every toggle, so unticking before answering undoes it;
     * handleBackPress reads the same key to skip this dialog. Yes finishes via finishDelayed; No
     * only cancels the dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.msg_exit_app);

        View layout = getLayoutInflater().inflate(R.layout.dialog_exit_app_2, null);
        LinearLayout container = (LinearLayout) layout.findViewById(R.id.ll_ads_container_exit);
        // Shows the native ad that loadAds stored.
        AdsHelper.showNativeAd(container, ForecastType.nativeAd);
        CheckBox checkBox = (CheckBox) layout.findViewById(R.id.cb_never_show_again);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences exitPref = getSharedPreferences("com.solranex.weatherforecast.livezone.liveforcast.EXIT_APP_PREF", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = exitPref.edit();
                editor.putBoolean("EXIT_APP_SEL", isChecked);
                editor.apply();
            }
        });
        alert.setView(layout);
        alert.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                exitDialog.dismiss();
                finishDelayed();
            }
        });

        alert.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        exitDialog = alert.create();
        exitDialog.show();
    }

    /**
     * A gift interstitial that is not ready yet is recreated and reloaded, which hides the gift
     * icon until it loads.
     */
    public void showInterstitialOrLoad() {
        if (ForecastType.giftInterstitial != null && ForecastType.giftInterstitial.isLoaded()) {
            ForecastType.giftInterstitial.show();
        } else {
            loadInterstitialAd();
        }
    }

    /**
     * Finishes 150 ms later, after the exit dialog has been dismissed.
     */
    private void finishDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 150);
    }

    /**
     * Runs from the toolbar icon. With fragments, it pops one and keeps the back arrow while more
     * than one entry was counted, since counts include the entry being popped; otherwise it
     * restores the home toolbar. With no fragments, it toggles the drawer.
     */
    public void handleNavigationClick() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                viewPager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                // Restores the recorded header as the background.
                homeImage.setBackgroundResource(backgroundRes);
                WeatherUtils.setAdVisible(this, false);

                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setNavigationIconDrawable(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setSearchBackground(false);
                    setNavigationIconDrawable(getResources().getDrawable(R.drawable.ic_menu));
                    restoreToolbarState();
                    setTitle(currentTitle);
                    setLocationViewsClickable(false);
                    optionLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
                } else {
                    NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Position 0 opens the locations screen with code 110 when online and locks the drawer closed;
     * position 1 jumps to page 1; any other position does nothing.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        switch (position) {
            default:
                break;
            case 0:
                if (WeatherUtils.isNetworkConnected(MainActivity.this)) {
                    Intent myLocationIntent = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(myLocationIntent, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    showNetworkSettingsDialog();
                }
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Same as drawer item 0, but without the network check.
     */
    public void openMyLocation() {
        Intent myLocationIntent = new Intent(MainActivity.this, MyLocationActivity.class);
        startActivityForResult(myLocationIntent, 110);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void setLocationViewsClickable(boolean clickable) {
        if (clickable) {
            locationLayout.setClickable(false);
            titleLayout.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            titleLayout.setClickable(true);
        }
    }

    /**
     * Keeps one ad entry at the end of the list: the first ad item found is moved to the end,
     * otherwise a new one labelled with the advertisement string is added. For example, [A, ad, B]
     * becomes [A, B, ad], and [A, B] becomes [A, B, ad]. Failures are only logged.
     */
    private void ensureAdItem(ArrayList<Address> addressList) {
        try {
            if (addressList == null) {
                addressList = new ArrayList<Address>();
            }
            Address adItem = null;
            for (int i = 0; i < addressList.size(); i++) {
                Address item = addressList.get(i);
                if (item.isAdView()) {
                    adItem = item;
                    addressList.remove(i);
                    break;
                }
            }
            if (adItem != null) {
                addressList.add(adItem);
            } else {
                addressList.add(new Address(getString(R.string.txt_advertisement), true));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Listener callback registered with the drawer fragment in initViews. It only swaps the icon
     * and changes neither the preference nor the service.
     */
    @Override
    public void onLockStateChanged(boolean isLockShow, String from) {
        if (isLockShow) {
            lockImage.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockImage.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    /**
     * Seeds the famous-city store from the Famous_Cities asset only while the store returns no
     * cities. It runs on every create.
     */
    public void loadFamousCities() {
        List<FamousCity> famousCities = ApplicationModules.getInstants().getFamousCities(this);
        if (famousCities == null || famousCities.isEmpty()) {
            String json = WeatherUtils.loadJsonAsset(this, "Famous_Cities");
            PlaceStore.insertFamousCities(this, json);
        }
    }

    /**
     * Registered in onCreate for ACTION_TIME_TICK, which the system sends every minute and only to
     * receivers registered in code; each tick refreshes the time formatting.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ForecastType.TimeFormatRefresher.refresh();
        }
    };

    /**
     * Sets the listener told about lock changes from the lock button, the lock-off dialog and the
     * 1102 result.
     */
    public void setListener(LockSettingsListener listener) {
        this.lockListener = listener;
    }

    // Opens the radar screen for the location of the current page
    public void openRadar() {
        // Maps the current page to a list index with getRealPosition. If that index is the
        // trailing ad entry, the entry before it is used, so [X, Y, ad] at index 2 opens Y.
        // Missing geometry becomes coordinates 0,0. The radar result returns as code 888.
        if (pagerAdapter != null) {
            try {
                int realPositionBefore = pagerAdapter.getRealPosition(viewPager.getCurrentItem());
                Address address = addresses.get(realPositionBefore);
                if (address.isAdView() && addresses.size() >= 2) {
                    address = addresses.get(realPositionBefore - 1);
                }

                if (address == null || address.getGeometry() == null
                        || address.getGeometry().getLocation() == null) {
                    if (address == null) {
                        address = new Address();
                    }
                    final Location location = new Location(0D, 0D);
                    address.setGeometry(new Geometry(location));
                }
                String addressId = WeatherUtils.buildAddressId(address.getGeometry().getLocation().getLat(),
                        address.getGeometry().getLocation().getLng());
                final Intent radarIntent = new Intent(getActivity(), RadarActivity.class);
                radarIntent.putExtra("ADDRESS_ID", addressId);
                radarIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(radarIntent, 888);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }
}
