/*
 * Shows a weather lock screen as a full-screen overlay window drawn by a service. onCreate
 * inflates the layout and checks overlay permission. If permission is missing it opens the
 * settings screen and stops; otherwise it adds the windows, binds views, shows the weather cached
 * in preferences, then calls loadWeather. loadWeather reuses the database copy when it is under 15
 * minutes old and otherwise requests the API, whose reply onRequestSuccess shows and saves. A
 * swipe or a button dismisses the screen through stopSelf plus a direct onDestroy call, which
 * removes the window and unregisters the adapter's time tick. The allowed swipe direction follows
 * the ViewPager page.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.MainActivity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.adapter.LockScreenPagerAdapter;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.NotificationPermissionChecker;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.ShareHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.ApplicationModules;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Address;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.WeatherEntity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.BaseApplication;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.RequestCallback;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.RequestType;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.WeatherRequester;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.CirclePageIndicatorLockScreen;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.ClickHandler;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.UnlockHandler;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.kenburnsview.KenBurnsView;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class LockScreen extends Service implements Response.ErrorListener, LockScreenPagerAdapter.Listener, RequestCallback, ClickHandler, UnlockHandler {

    private SwipeRefreshLayout refreshLayout;
    private ViewPager viewPager;
    private CirclePageIndicatorLockScreen pageIndicator;
    private KenBurnsView background;
    private View rootView;
    private Context context;
    private View blockerView;
    private NotificationPermissionChecker settingsHelper;
    private LockScreenPagerAdapter adapter;
    private WeatherEntity weather;
    /**
     * Starts as an empty Address so it is never null. loadWeather replaces it with the first saved
     * address, and onRequestSuccess uses its coordinates as the save key.
     */
    private Address address = new Address();
    private SwipeLayout swipeLayout;
    /**
     * Used both to add rootView and to remove it in onDestroy.
     */
    private WindowManager windowManager;

    @Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Check permission
     */
    public boolean checkOverlayPermission() {
        // Returns true only when views were added. On Android M and later without overlay
        // permission, it opens the grant screen and returns false, and the caller then stops the
        // service.
        boolean status = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                //If the draw over permission is not available open the settings screen
                //to grant the permission.
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                // NEW_TASK is required when starting an activity from a service context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                status = false;
            } else {
                showOverlayViews();
            }
        } else {
            showOverlayViews();
        }
        return status;
    }

    /**
     * Add Lock screen to window manager
     */
    public void showOverlayViews() {
        // A zero-size, non-focusable window holding blockerView is added first. The full-screen
        // window follows.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                0,
                0,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
        );

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.addView(blockerView, params);

        // Full-screen alert window. Unlike the blocker window it is focusable, and
        // FLAG_WATCH_OUTSIDE_TOUCH delivers an outside event for touches beyond it.
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(rootView, mParams);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        settingsHelper = new NotificationPermissionChecker(context);
        blockerView = new View(this);

        // windowManager and rootView must exist before checkOverlayPermission, because
        // showOverlayViews adds rootView.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.activity_lock_screen, null);
        // bindViews runs only after the windows are attached. Without permission the service stops
        // itself.
        if (checkOverlayPermission()) {
            bindViews();
            // Cached weather is shown immediately, before any network call. If nothing is cached,
            // the adapter is built with no data.
            weather =
                    (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", new TypeToken<WeatherEntity>() {
                    }.getType(), context);
            showWeather(weather);
            loadWeather();
            // API 11–13 only dims the system bars. API 14 and later requests hidden, sticky
            // immersive navigation with a stable, full-screen layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                rootView.setSystemUiVisibility(flags);
            }
        } else {
            stopSelf();
        }
    }

    private void bindViews() {
        swipeLayout = (SwipeLayout) rootView.findViewById(R.id.view_main_lock_screen);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_lock_screen);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_lock_screen);
        background = (KenBurnsView) rootView.findViewById(R.id.iv_bg_lock_screen);
        pageIndicator = (CirclePageIndicatorLockScreen) rootView.findViewById(R.id.indicator_lock);
        float density = this.getResources().getDisplayMetrics().density;
        // Converts 5 dp to pixels: at density 2.0 the radius is 10 px.
        pageIndicator.setRadius(5 * density);
        // The pull gesture is off. The spinner is still driven by setRefreshing during loads.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWeather();
            }
        });
        // Consuming every touch makes the indicator display-only.
        pageIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Starts with the left swipe because the pager opens on page 0.
        enableLeftSwipe();
    }

    //Only swipe left
    private void enableLeftSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
    }

    //Only swipe right
    private void enableRightSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(true);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
    }

    //Set swipe direction for the current page
    private void updateSwipeForPage() {
        // Page 0 allows only a left swipe and page 1 only a right swipe. Any other index leaves
        // the current setting unchanged.
        if (viewPager.getCurrentItem() == 0) {
            enableLeftSwipe();
        } else if (viewPager.getCurrentItem() == 1) {
            enableRightSwipe();
        }
    }

    //Load weather cached in db, or request it when outdated
    private void loadWeather() {
        refreshLayout.setRefreshing(true);
        // Uses the first saved address. An empty list keeps the previous one, and the initial
        // empty Address has no geometry, so nothing is loaded.
        List<Address> list = ApplicationModules.getAddressList(context);
        if (list != null && !list.isEmpty()) {
            address = list.get(0);
        }
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double latitude = address.getGeometry().getLocation().getLat();
            double longitude = address.getGeometry().getLocation().getLng();
            //If has network connection
            if (WeatherUtils.isNetworkAvailable(this)) {
                weather = ApplicationModules.getInstants().getWeatherData(this, latitude, longitude);
                // The freshness window is 15*60*1000 = 900000 ms. A copy updated 10 minutes ago
                // (600000 ms) counts as fresh, so no request is sent and that copy is shown.
                if (weather != null && System.currentTimeMillis() - weather.getUpdatedTime() < 15 * 60 * 1000) {
                    DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    showWeather(weather);
                    refreshLayout.setRefreshing(false);
                } else {
                    //Request API
                    new WeatherRequester(RequestType.LOCK_WEATHER, this).requestWeatherCached(latitude, longitude, 0L);
                }
            } else {
                // Offline, a toast is shown and no request is sent.
                refreshLayout.setRefreshing(false);
                Toast.makeText(this, getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
            }
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    //Handle event click
    @Override
    public void handleClick(View view, boolean isFirstPage) {
        switch (view.getId()) {
            case R.id.tvDoneLock:
                // Done dismisses only while KEY_LOCK_SCREEN is false, and then also broadcasts the
                // unlock action. Otherwise the tap is ignored.
                boolean lock = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
                if (!lock) {
                    stopSelf();
                    onDestroy();
                    sendBroadcast(new Intent("com.solranex.weatherforecast.livezone.liveforcast.unlock"));
                }
                break;
            case R.id.iv_unlock:
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_camera_lock:
                String packageWeather = "com.solranex.weatherforecast.livezone.liveforcast";
                // If the app is not running, it starts through its launch intent. If it is running
                // but BaseApplication reports it inactive, the current MainActivity is finished
                // and a fresh one is started in a cleared task. Either way the lock screen closes
                // afterwards.
                boolean newApp = !WeatherUtils.isAppRunning(context, packageWeather);
                if (newApp) {
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageWeather);
                    if (launchIntent != null) {
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launchIntent);//null pointer check in case package name was not found
                    }
                } else {
                    boolean active = BaseApplication.isActive();
                    if (!active) {
                        MainActivity.getInstance().finish();
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
                stopSelf();
                onDestroy();
                break;
            case R.id.iv_share_details_lock:
                stopSelf();
                onDestroy();
                // The overlay is removed before the share chooser opens, so it does not cover the
                // chooser.
                ShareHelper.shareApp(context);
                break;
            case R.id.iv_rate_details_lock:
                stopSelf();
                onDestroy();
                ShareHelper.openAppInStore(context);
                break;

        }
    }

    @Override
    public void onDestroy() {
        // removeView is guarded because it throws when the windows were never attached, as happens
        // when permission was missing.
        super.onDestroy();
        try {
            if (rootView != null && windowManager != null) {
                windowManager.removeView(rootView);
                windowManager.removeView(blockerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // adapter is null if showWeather never ran, and the resulting exception is caught and
            // logged.
            adapter.unregisterTimeTick();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Errors only stop the spinner, and the weather already shown stays.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRequestSuccess(RequestType requestType, String response, String tag) {
        switch (requestType) {
            case LOCK_WEATHER:
                refreshLayout.setRefreshing(false);
                // A parse failure leaves the display unchanged. On success the timestamp is set to
                // now, so loadWeather treats the stored copy as fresh for the next 15 minutes.
                weather = WeatherUtils.parseWeather(response);
                if (weather != null) {
                    weather.setUpdatedTime(System.currentTimeMillis());
                    weather.setAddressFormatted(address.getFormatted_address());
                    showWeather(weather);
                    if (address != null) {
                        // Saved under the address coordinates. loadWeather only sends a request
                        // after checking that those coordinates exist.
                        ApplicationModules.getInstants().saveWeatherData(this, address.getGeometry().getLocation().getLat(),
                                address.getGeometry().getLocation().getLng(), weather);
                    }
                }
                refreshLayout.setRefreshing(false);
                break;
        }
    }

    /**
     * Show weather with image resource
     */
    private void showWeather(WeatherEntity weather) {
        boolean firstShow = adapter == null;
        if (weather != null) {
            // The background image is chosen from the current-conditions icon.
            background.setImageResource(WeatherUtils.getBackgroundByIcon(weather.getCurrently().getIcon()));
            String addressFormatted = weather.getAddressFormatted();
            // Each weather shown gets a new adapter, whose pages are built from it; the previous
            // adapter's minute receiver is released first.
            if (adapter != null) adapter.unregisterTimeTick();
            adapter = new LockScreenPagerAdapter(this, weather, addressFormatted, this, this, this, settingsHelper, viewPager);
            viewPager.setAdapter(adapter);
            pageIndicator.setViewPager(viewPager);
        } else {
            if (adapter == null) {
                adapter = new LockScreenPagerAdapter(this, null, null, this, this, this, settingsHelper, viewPager);
                viewPager.setAdapter(adapter);
                pageIndicator.setViewPager(viewPager);
            }
        }
        adapter.notifyDataSetChanged();
        // The page and swipe listeners are added on the first call only; later calls just swap
        // the adapter.
        if (!firstShow) return;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateSwipeForPage();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {

            @Override
            public void a(SwipeLayout arg0) {
            }

            @Override
            public void b(SwipeLayout arg0) {
                // b closes the lock screen.
                closeLockScreen();
            }

            @Override
            public void c(SwipeLayout arg0) {
            }

            @Override
            public void d(SwipeLayout arg0) {
                // d restores full pager opacity.
                viewPager.setAlpha(1);
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                // Fades the pager as it is dragged, using alpha = (300 - |leftOffset|) / 300. An
                // offset of 0 gives 1.0, 150 px gives 0.5 and 300 px gives 0.
                viewPager.setAlpha((300 - Math.abs(leftOffset)) / (float) 300);
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xVelocity, float yVelocity) {
            }
        });
    }

    @Override
    public void onRequestError(RequestType requestType, int code, String tag) {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void disallowSwipeIntercept() {
        // Stops the ViewPager from taking over a gesture that a child view has already started.
        viewPager.requestDisallowInterceptTouchEvent(true);
    }
    @Override
    public void closeLockScreen() {
        // onDestroy is called directly so the overlay disappears at once, without waiting for the
        // system to destroy the service.
        stopSelf();
        onDestroy();
    }
}
