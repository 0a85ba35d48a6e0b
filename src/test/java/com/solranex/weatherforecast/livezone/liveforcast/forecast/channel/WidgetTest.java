/*
 * Drives the app's home-screen widgets under Robolectric the way the system would. add() creates a
 * widget through the shadow AppWidgetManager, runs the services that creation started, and polls
 * until the widget shows either weather or its empty layout; the tests then read TextViews off the
 * rendered view. The field id holds the widget made by the last add(), and widget(), text() and
 * tap() all read that widget, so each test calls add() before them. Before each test StandIn is
 * started and KEY_CURRENT_LOCATION is saved as false, and after each test StandIn is stopped.
 * Polling goes through StandIn.idleUntil, and the tests assert on its boolean result.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.SettingActivity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.Preference;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Address;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service.WidgetService;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service.WidgetTransService;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.widgets.WidgetProvider;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.widgets.WidgetProviderTrans;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widgets, as the system drives them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    final Application app = RuntimeEnvironment.getApplication();
    ShadowAppWidgetManager widgets;
    /**
     * Widget id from the last add(); each call overwrites it.
     */
    int id;

    @Before
    public void start() throws Exception {
        StandIn.start();
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, app);
        // Shadow of the platform widget manager: it creates widgets and hands back their current
        // rendered views.
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void stop() {
        StandIn.stop();
    }

    void addPlaces() {
        // Order counts: the tests expect Paris to show first, one next tap to reach Tokyo and a
        // second to wrap back to Paris.
        Preference.addDataBase(app, StorageTest.place("Paris, France", 48.8566, 2.3522));
        Preference.addDataBase(app, StorageTest.place("Tokyo, Japan", 35.6762, 139.6503));
    }

    /** Adds a widget as the home screen does, and runs the services it starts until its weather shows. */
    View add(Class<? extends AppWidgetProvider> provider, int layout) throws Exception {
        id = widgets.createWidget(provider, layout);
        StandIn.runStartedServices();
        // Stops on either outcome, a non-empty temperature or the empty layout, so add() also
        // returns for a widget with no places; its result is not checked here.
        StandIn.idleUntil(() -> !text(R.id.tv_temperature_widget).isEmpty() || widget().findViewById(R.id.ll_widget_empty) != null);
        return widget();
    }

    View widget() {
        return widgets.getViewFor(id);
    }

    String text(int viewId) {
        View view = widget().findViewById(viewId);
        // A missing view reads as "" so polling predicates can run while the layout lacks that
        // view.
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    void tap(int viewId) throws Exception {
        widget().findViewById(viewId).performClick();
        // Idles so the click's work is queued, runs the services it started, then idles again so
        // their updates reach the widget.
        StandIn.idle(2);
        StandIn.runStartedServices();
        StandIn.idle(2);
    }

    @Test
    public void aWidgetShowsItsPlacesWeather() throws Exception {
        addPlaces();
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app);
        add(WidgetProviderTrans.class, R.layout.view_widget_trans);
        // Matches an optional minus and digits only, e.g. "-3" or "72", but not "72.5".
        assertTrue(StandIn.idleUntil(() -> text(R.id.tv_temperature_widget).matches("-?\\d+")));
        assertEquals("Paris, France", text(R.id.tv_address_widget));
        assertEquals("O F", text(R.id.tv_temperature_type));
        // Clock as two digits, a colon and two digits, e.g. "09:05".
        assertTrue(text(R.id.tv_date_time).matches("\\d\\d:\\d\\d"));
        assertTrue(text(R.id.tv_day_widget).length() > 3);
        assertTrue(text(R.id.tv_summary_widget).length() > 0);
    }

    @Test
    public void withoutPlacesTheWidgetIsEmpty() throws Exception {
        // No places are added, so add() returns through its empty-layout condition.
        View empty = add(WidgetProviderTrans.class, R.layout.view_widget_trans);
        assertTrue(empty.findViewById(R.id.ll_widget_empty) != null);
        assertTrue(((TextView) empty.findViewById(R.id.tv_time_widget_empty)).getText().length() > 0);
    }

    @Test
    public void nextAndPreviousStepThroughThePlaces() throws Exception {
        addPlaces();
        add(WidgetProviderTrans.class, R.layout.view_widget_trans);
        tap(R.id.iv_next_widget);
        assertTrue(StandIn.idleUntil(() -> "Tokyo, Japan".equals(text(R.id.tv_address_widget))));
        // From the last place, next wraps to the first.
        tap(R.id.iv_next_widget);
        assertTrue(StandIn.idleUntil(() -> "Paris, France".equals(text(R.id.tv_address_widget))));
        // From the first place, previous wraps to the last.
        tap(R.id.iv_previous_widget);
        assertTrue(StandIn.idleUntil(() -> "Tokyo, Japan".equals(text(R.id.tv_address_widget))));
    }

    /** Taps refresh: the spinner shows, then clears once the refresh service has its answer. */
    void refreshAndSeeTheSpinnerClear() throws Exception {
        widget().findViewById(R.id.iv_refresh_widget).performClick();
        StandIn.idle(1);
        // Checked after one idle but before the started services run, so the spinner must show
        // while the refresh is pending.
        assertEquals(View.VISIBLE, widget().findViewById(R.id.iv_refresh_widget_animation).getVisibility());
        StandIn.runStartedServices();
        assertTrue(StandIn.idleUntil(() -> widget().findViewById(R.id.iv_refresh_widget_animation).getVisibility() == View.GONE));
    }

    @Test
    public void refreshShowsTheSpinnerUntilTheWeatherComesOrFails() throws Exception {
        addPlaces();
        add(WidgetProviderTrans.class, R.layout.view_widget_trans);
        refreshAndSeeTheSpinnerClear();
        // The second round runs with StandIn stopped, so the spinner must clear on that path as
        // well.
        StandIn.stop();
        refreshAndSeeTheSpinnerClear();
    }

    @Test
    public void anIpLookupThatCannotBeReadIsNotRepeated() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the property below.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger lookups = new AtomicInteger();
        broken.createContext("/me", exchange -> {
            lookups.incrementAndGet();
            // An unterminated JSON array, so the body cannot be parsed.
            byte[] body = "{\"country_code\": [".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        // The test expects the services to send their lookup to this address.
        System.setProperty("weather.ipfind.url", "http://127.0.0.1:" + broken.getAddress().getPort() + "/me");
        Address current = new Address();
        current.isCurrentAddress = true;
        for (Class<? extends Service> service : List.of(WidgetService.class, WidgetTransService.class)) {
            // Reset per service so each one is held to its own single lookup.
            lookups.set(0);
            // Starts the service directly, with WIDGET_REFRESH set and the current address as
            // ADDRESS_ENTITY, without any widget.
            Robolectric.buildService(service, new Intent().putExtra("WIDGET_REFRESH", true).putExtra("ADDRESS_ENTITY", current)).create().startCommand(0, 1);
            StandIn.idle(30);
            // Exactly one hit after the idle: the unreadable answer must not trigger another
            // lookup.
            assertEquals(1, lookups.get());
        }
        broken.stop(0);
    }

    @Test
    public void aTapShowsTheSettingsThenTheAppOnTheWidgetsPlace() throws Exception {
        addPlaces();
        add(WidgetProviderTrans.class, R.layout.view_widget_trans);
        tap(R.id.iv_next_widget);
        assertTrue(StandIn.idleUntil(() -> "Tokyo, Japan".equals(text(R.id.tv_address_widget))));
        widget().findViewById(R.id.ll_widget).performClick();
        // The shadow application records activities started by the click; the next one must be the
        // settings screen.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
        settings.findViewById(R.id.btn_done_setting).performClick();
        // MainActivity is built from the intent the settings screen started on Done, so it
        // receives whatever place that intent carries.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertTrue(StandIn.idleUntil(() -> "Tokyo, Japan".equals(((TextView) home.findViewById(R.id.tvTitle)).getText().toString())));
        assertEquals(2, home.getViewPager().getCurrentItem());
    }

    @Test
    public void theMinuteTickRedrawsTheClock() throws Exception {
        addPlaces();
        add(WidgetProviderTrans.class, R.layout.view_widget_trans);
        ((TextView) widget().findViewById(R.id.tv_date_time)).setText("");
        // The clock was just cleared, so the poll below passes only if this tick redraws it.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        assertTrue(StandIn.idleUntil(() -> text(R.id.tv_date_time).matches("\\d\\d:\\d\\d")));
    }

    @Test
    public void theStandardWidgetWorksThroughItsOwnService() throws Exception {
        addPlaces();
        add(WidgetProvider.class, R.layout.view_widget);
        assertTrue(StandIn.idleUntil(() -> text(R.id.tv_temperature_widget).matches("-?\\d+")));
        assertEquals("Paris, France", text(R.id.tv_address_widget));
        tap(R.id.iv_next_widget);
        assertTrue(StandIn.idleUntil(() -> "Tokyo, Japan".equals(text(R.id.tv_address_widget))));
        widget().findViewById(R.id.iv_refresh_widget).performClick();
        StandIn.idle(1);
        // Takes started services in order, skipping any others the tap started until the one
        // carrying WIDGET_REFRESH.
        Intent refresh = shadowOf(app).getNextStartedService();
        while (refresh != null && !refresh.hasExtra("WIDGET_REFRESH")) refresh = shadowOf(app).getNextStartedService();
        // The standard widget must refresh through WidgetService rather than WidgetTransService.
        assertEquals(WidgetService.class.getName(), refresh.getComponent().getClassName());
    }
}
