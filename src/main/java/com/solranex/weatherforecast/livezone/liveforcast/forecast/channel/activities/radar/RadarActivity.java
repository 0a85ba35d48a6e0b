/*
 * Shows a weather radar map for one saved address in a WebView and lets the user page through
 * addresses, pick a radar type, open the settings drawer, or return to the forecast screen.
 * RadarPresenter holds the address list and builds the map URL, then calls back into
 * onSettingsLoaded, onAddressChanged and loadRadarUrl. onCreate reads the address id from the
 * intent before it creates the presenter, binds the views, starts the banner ad, and only then
 * asks the presenter to select the first address. When the banner ad loads or fails, the map
 * height stored in RadarTypeHelper changes and the map reloads. Every way out goes through
 * returnResult, which hands the shown address name back to the caller.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.radar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.MyLocationActivity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.radar.views.RadarTypeMenu;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.radar.views.TemperatureRadarPanel;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.base.BaseActivity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.AdsHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.AppConstants;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.ScreenUtils;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.radar.RadarTypeHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.radar.RadarTypeRepository;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.fragments.HomeSettingsFragment;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.AppSettings;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Address;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.radar.RadarType;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.BannerAdHolder;
import com.google.android.gms.ads.AdListener;
import com.utility.DebugLog;
import com.utility.UtilsLib;

/**
 * Acts as the presenter's RadarView, the click handler for every button, the drawer's
 * page-selection listener and the radar-type menu's callback.
 */
public class RadarActivity extends BaseActivity implements View.OnClickListener, RadarView {
    private RadarPresenter presenter;
    /**
     * Formatted name of the address on screen, set by onAddressChanged and sent back as
     * ADDRESS_NAME.
     */
    private String currentAddress = "";
    private Context context;
    private DrawerLayout drawerLayout;
    private ImageView switchWeatherButton, forecastFab, reloadButton, closeRadarButton, dropMenuIcon;
    private ImageView nextRadarButton, previousRadarButton;
    private TextView progressText, addressText, radarTypeText;
    private RelativeLayout progressLayout;
    private LinearLayout adsContainer;
    private ViewGroup menuButton, dropMenuButton;
    private FrameLayout navigationMenuContainer;
    private HomeSettingsFragment navigationMenuFragment;
    private WebView webView;
    private FrameLayout dropMenuContainer;
    private FrameLayout temperatureContainer;
    private RadarTypeMenu dropMenuView;
    private TemperatureRadarPanel temperatureView;
    /**
     * Tracks whether the radar-type menu is showing; toggleDropMenu flips it and
     * onRadarTypeSelected clears it.
     */
    private boolean dropMenuOpen = false;
    private RelativeLayout changePageLayout;
    /**
     * Empty unless the intent carried ADDRESS_ID; the presenter shows the first saved address when
     * it stays empty.
     */
    private String addressId = "";


    private boolean isDataLoaded = false;

    /**
     * Set once MyLocationActivity reports an edited address list, so returnResult can pass that on
     * to the caller.
     */
    private boolean addressListChanged = false;
    /**
     * Ad height in dp that was last applied to the map size, either 0 or 50, compared in
     * updateAdProgress to decide whether the map must reload.
     */
    private int progressValue = 0;

    /**
     * Created lazily by startLoadTimeout or onPageFinished; its one pending task is
     * loadTimeoutRunnable.
     */
    private Handler timeoutHandler;
    /**
     * Ninety seconds from onPageStarted before a slow page is stopped.
     */
    private static final long LOAD_TIMEOUT_MS = 90000;

    // Stops a radar page that has not finished loading in time
    Runnable loadTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (webView != null) {
                webView.stopLoading();
                // Only the spinner is hidden here; onPageStarted already hid the WebView.
                progressLayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_map);
        context = this;
        // Must run before the presenter is built, because the presenter takes addressId as its
        // starting location key.
        readIntentAddress();
        presenter = new RadarPresenter(context, addressId);
        presenter.attachView(this);
        initViews();
        initLoadingDialog();
        // Starts the first load: the presenter reads units and addresses, then calls back to show
        // the address and load its map.
        presenter.selectCurrentAddress();
    }

    private void readIntentAddress() {
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // The extra is read only when present; otherwise addressId keeps its empty default.
            if(extras.containsKey("ADDRESS_ID"))
                addressId = getIntent().getStringExtra("ADDRESS_ID");
        }
    }

    private void initViews() {
        navigationMenuContainer = (FrameLayout) findViewById(R.id.fr_navigation_menu_radar);
        adsContainer = (LinearLayout) findViewById(R.id.ll_ads_radar);

        progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
        progressText = (TextView) findViewById(R.id.tv_progress);

        switchWeatherButton = (ImageView) findViewById(R.id.iv_switch_weather);
        forecastFab = (ImageView) findViewById(R.id.fab_weather_forecast);
        reloadButton = (ImageView) findViewById(R.id.btn_radar_reload);

        closeRadarButton = (ImageView) findViewById(R.id.iv_close_radar);
        dropMenuIcon = (ImageView) findViewById(R.id.iv_drop_menu);

        nextRadarButton = (ImageView) findViewById(R.id.iv_next_radar);
        previousRadarButton = (ImageView) findViewById(R.id.iv_previous_radar);
        webView = (WebView) findViewById(R.id.web_view_radar);
        addressText = (TextView) findViewById(R.id.tv_address_radar);
        radarTypeText = (TextView) findViewById(R.id.tv_type_radar);
        dropMenuButton = (ViewGroup) findViewById(R.id.btn_drop_menu_radar);
        menuButton = (ViewGroup) findViewById(R.id.btn_menu_radar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_radar);
        changePageLayout = (RelativeLayout) findViewById(R.id.fr_change_page);

        // Hidden by default; only showFabLayout in offline mode makes it visible.
        forecastFab.setVisibility(View.GONE);
        menuButton.setOnClickListener(this);
        dropMenuButton.setOnClickListener(this);
        nextRadarButton.setOnClickListener(this);
        previousRadarButton.setOnClickListener(this);
        switchWeatherButton.setOnClickListener(this);
        forecastFab.setOnClickListener(this);
        reloadButton.setOnClickListener(this);

        addressText.setOnClickListener(this);

        dropMenuContainer = (FrameLayout) findViewById(R.id.fr_drop_menu_radar);
        temperatureContainer = (FrameLayout) findViewById(R.id.fr_temperature_radar);

        // In offline mode no banner space is reserved (0dp), so the map size is set at once.
        // Because progressValue is also 0, no reload is requested from here, and the temperature
        // panel stays hidden.
        if (RadarTypeRepository.offlineMode) {
            updateAdProgress(0);
            showFabLayout();
        } else {
            temperatureContainer.setVisibility(View.VISIBLE);
        }
        // Title comes from the radar type saved in preferences, so it matches what the presenter
        // will load.
        radarTypeText.setText(RadarTypeHelper.getRadarTitle(context, PreferenceHelper.getRadarType(context)));
        navigationMenuFragment = HomeSettingsFragment.newInstance();
        WeatherUtils.addFragment(getSupportFragmentManager(), "TAG_NAVIGATION_MENU",
                navigationMenuFragment, R.id.fr_navigation_menu_radar);
        // Drawer page choices arrive in onPageSelected.
        navigationMenuFragment.setListener(this);
    }


    /**
     * Requests a banner ad only when a network is connected; with no network, its callbacks never
     * run and never resize the map.
     */
    public void initLoadingDialog() {
        if (UtilsLib.isNetworkConnect(context)) {
            BannerAdHolder.bannerAd = AdsHelper.createBannerAd(getContext(), new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // A failed ad frees its space: the map is sized for 0dp of ad. progressValue
                    // is reset only after the call, so the comparison uses the old value; after an
                    // earlier load (50) this gives a reload, and with no earlier load (0) it does
                    // not.
                    updateAdProgress(0);
                    progressValue = 0;
                    if (BannerAdHolder.bannerAd != null)
                        BannerAdHolder.bannerAd.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // A loaded ad takes 50dp. The first load compares 50 against the old 0 and
                    // reloads the map at the smaller height. A later load that is still 50 does
                    // not reload.
                    updateAdProgress(50);
                    progressValue = 50;
                    if (BannerAdHolder.bannerAd != null)
                        BannerAdHolder.bannerAd.setVisibility(View.VISIBLE);
                }
            });
            AdsHelper.showBannerAd(adsContainer, BannerAdHolder.bannerAd);
        }
    }

    /**
     * Works out the map area in dp as screen height minus banner, top bar and status bar, and
     * stores it in RadarTypeHelper's static fields, which the URL builder can read. For example,
     * with adHeightDp 50 the 106dp of bars are turned into pixels before they are subtracted. The
     * map reloads only when the ad height differs from progressValue.
     */
    private void updateAdProgress(int adHeightDp) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int y = ScreenUtils.getScreenHeight(context);
        // ad height plus the 56dp top bar
        int topBarsHeight = UtilsLib.convertDPtoPixel(context, adHeightDp + 56);
        int statusBarHeight = ScreenUtils.getStatusBarHeight(context);
        int mapHeight = y - (topBarsHeight + statusBarHeight);

        RadarTypeHelper.mapWidthDp = (int) UtilsLib.convertPixelsToDp(context, screenWidth);
        RadarTypeHelper.mapHeightDp = (int) UtilsLib.convertPixelsToDp(context, mapHeight);
        if (progressValue != adHeightDp)
            presenter.refreshRadarMap();
    }

    /**
     * Offline layout: the temperature panel and switch button give way to the forecast FAB, and
     * the page arrows are centred vertically.
     */
    private void showFabLayout() {
        temperatureContainer.setVisibility(View.GONE);
        switchWeatherButton.setVisibility(View.GONE);
        forecastFab.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams changePageLp = (RelativeLayout.LayoutParams) changePageLayout.getLayoutParams();
        changePageLp.addRule(RelativeLayout.CENTER_VERTICAL);
        changePageLayout.setLayoutParams(changePageLp);
    }

    @Override
    public void onHideLoading() {
        super.onHideLoading();
        // Loading hooks from BaseActivity: when the hide hook fires, the map reloads only for the
        // temperature radar type.
        if (PreferenceHelper.getRadarType(context).equals(RadarTypeHelper.RadarKind.TEMPERATURE.toString())) {
            presenter.refreshRadarMap();
        }
    }

    @Override
    public void onShowLoading() {
        super.onShowLoading();
        // When the show hook fires, the map reloads only for the wind, pressure, clouds and waves
        // types.
        if (PreferenceHelper.getRadarType(context).equals(RadarTypeHelper.RadarKind.WIND.toString()) ||
                PreferenceHelper.getRadarType(context).equals(RadarTypeHelper.RadarKind.PRESSURE.toString()) ||
                PreferenceHelper.getRadarType(context).equals(RadarTypeHelper.RadarKind.CLOUDS.toString()) ||
                PreferenceHelper.getRadarType(context).equals(RadarTypeHelper.RadarKind.WAVES.toString())) {
            presenter.refreshRadarMap();
        }
    }

    @Override
    public void onAddressChanged(Address address) {
        // The stored name is what returnResult hands back, and what selectAddressByName uses to
        // find this address again after the list changes.
        this.currentAddress = address.getFormatted_address();
        addressText.setText(currentAddress);
        // The title is refreshed too, since the saved radar type may have changed while another
        // address was showing.
        radarTypeText.setText(RadarTypeHelper.getRadarTitle(context, PreferenceHelper.getRadarType(context)));
    }

    @Override
    public void loadRadarUrl(String url) {
        // Settings and both clients are applied again on every call; the background is fully
        // transparent until the page paints.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(0x00000000);
        if (RadarTypeRepository.offlineMode) {
            // In offline mode the argument is HTML markup rather than an address, so it is loaded
            // as page content.
            webView.loadDataWithBaseURL("", url, "text/html", "UTF-8", null);
            webView.getSettings().setAppCacheEnabled(true);
        } else {
            // Online, a real URL is loaded with pinch and built-in zoom turned on.
            webView.loadUrl(url);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setAllowContentAccess(true);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                try {
                    // Shows load progress as a percentage in the spinner overlay.
                    progressText.setText(newProgress + "%");
                } catch (Exception ed) {

                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DebugLog.loge("url: " + url);
                // The WebView stays hidden behind the spinner until onPageFinished, and each page
                // start restarts the 90-second timeout.
                webView.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                startLoadTimeout();
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                try {
                    progressLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    // The handler may not exist yet if a finish arrives with no matching start, so
                    // it is created before the timeout is cancelled.
                    if (timeoutHandler == null) {
                        timeoutHandler = new Handler();
                    }
                    timeoutHandler.removeCallbacks(loadTimeoutRunnable);
                } catch (Exception ex) {
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }


    /**
     * Removing before posting keeps no more than one timeout pending, so a new page start resets
     * the window instead of adding another.
     */
    private void startLoadTimeout() {
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }
        timeoutHandler.removeCallbacks(loadTimeoutRunnable);
        timeoutHandler.postDelayed(loadTimeoutRunnable, LOAD_TIMEOUT_MS);
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        dropMenuOpen = false;
        radarTypeText.setText(radarType.title);
        presenter.refreshRadarMap();
        hideDropMenu();
    }

    @Override
    public void onSettingsLoaded(AppSettings settings) {
        if (temperatureContainer != null) {
            temperatureContainer.removeAllViews();
            temperatureView = new TemperatureRadarPanel(getContext(), this, settings);
            temperatureContainer.addView(temperatureView);
        }
    }

    @Override
    public void setNavigationVisible(boolean visible) {
        if (visible) {
            nextRadarButton.setVisibility(View.VISIBLE);
            previousRadarButton.setVisibility(View.VISIBLE);
        } else {
            nextRadarButton.setVisibility(View.GONE);
            previousRadarButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_menu_radar:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.tv_address_radar:
                // Request code 110 is the one onActivityResult checks for the location manager's
                // answer.
                startActivityForResult(new Intent(context, MyLocationActivity.class), 110);
                break;
            case R.id.btn_drop_menu_radar:
                toggleDropMenu();
                break;
            case R.id.iv_previous_radar:
                // Next and previous both need a network, since each move reloads the radar page.
                if (!UtilsLib.isNetworkConnect(context))
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                else
                    presenter.previousAddress();
                break;
            case R.id.iv_next_radar:
                if (!UtilsLib.isNetworkConnect(context))
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                else
                    presenter.nextAddress();
                break;
            case R.id.iv_switch_weather:
                if (!UtilsLib.isNetworkConnect(context))
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                else
                    returnResult();
                break;
            case R.id.fab_weather_forecast:
                if (!UtilsLib.isNetworkConnect(context))
                    UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                else
                    returnResult();
                break;
            case R.id.btn_radar_reload:
                // A reload also closes the drop menu's views.
                presenter.refreshRadarMap();
                hideDropMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the shown address back and ends the screen. The list-changed extra is added only after
     * an edit reported through request 110.
     */
    public void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("ADDRESS_NAME", currentAddress);
        if (addressListChanged) {
            intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onPageSelected(AppConstants.Destination destination) {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        if (destination != null) {
            // HOME sends back the first saved address instead of the one on screen.
            if (destination == AppConstants.Destination.HOME) {
                currentAddress = presenter.getFirstAddressName();
                returnResult();
            } else if (destination == AppConstants.Destination.MANAGER_LOCATION) {
                startActivityForResult(new Intent(context, MyLocationActivity.class), 110);
            } else if (destination == AppConstants.Destination.WEATHER_FORECAST) {
                returnResult();
            }
        }
    }

    private void toggleDropMenu() {
        // The network is required only to open the menu; closing it always works.
        if (!dropMenuOpen && !UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
        } else {
            dropMenuOpen = !dropMenuOpen;
            if (dropMenuOpen) {
                showDropMenu();
            } else {
                hideDropMenu();
            }
        }
    }

    private void showDropMenu() {
        dropMenuContainer.setVisibility(View.VISIBLE);
        closeRadarButton.setVisibility(View.VISIBLE);
        dropMenuIcon.setVisibility(View.GONE);
        temperatureContainer.setVisibility(View.GONE);
        // A new RadarTypeMenu is made on each open; hideDropMenu removes all children, so menus do
        // not pile up.
        if (dropMenuContainer != null) {
            dropMenuView = new RadarTypeMenu(getContext(), this);
            dropMenuContainer.addView(dropMenuView);
        }
    }

    private void hideDropMenu() {
        dropMenuContainer.removeAllViews();
        dropMenuContainer.setVisibility(View.GONE);
        closeRadarButton.setVisibility(View.GONE);
        // The temperature panel comes back only online, matching initViews.
        if (!RadarTypeRepository.offlineMode) {
            temperatureContainer.setVisibility(View.VISIBLE);
        }
        dropMenuIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The drawer's lock toggle asks for the overlay permission through this activity.
        if (requestCode == 1102) {
            // Passed on whatever the result code, so the fragment sees cancellations too.
            navigationMenuFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == 110) {
                // An edited list can move the current address to another index, so it is looked up
                // again by name and other screens are notified.
                if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    addressListChanged = true;
                    presenter.selectAddressByName(currentAddress);
                    WeatherUtils.notifyAddressListChanged(this);
                }
                // A picked address runs after the list check and wins over the reselection above.
                if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                    String formattedAddress = data.getStringExtra("KEY_FORMATTED_ADDRESS");
                    presenter.selectAddressByName(formattedAddress);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; otherwise it leaves the same way as the switch button.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        } else {
            returnResult();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Errors during teardown are ignored; the pending timeout is still cancelled so it
            // cannot touch views after destroy.
            webView.stopLoading();
            presenter.detachView();
        } catch (Exception e) {
        }
        if (timeoutHandler != null) timeoutHandler.removeCallbacks(loadTimeoutRunnable);
        super.onDestroy();
    }
}
