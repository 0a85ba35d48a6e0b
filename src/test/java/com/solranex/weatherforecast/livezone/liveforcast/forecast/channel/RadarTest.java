/*
 * Checks the radar screen, opened the way the home screen opens it: a click on the page's radar
 * button records an intent, and that intent is built into a RadarActivity kept in the radar field.
 * The map is observed only through the WebView's last loaded URL, which must carry the place's
 * coordinates and the chosen overlay. Labels, arrows, the layer menu, the legend and the drawer
 * are read through their views. Results go back to the home screen through receiveResult, the way
 * the system would deliver them.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.MyLocationActivity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.radar.RadarActivity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.Preference;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The radar screen, opened from a place's page. */
@RunWith(RobolectricTestRunner.class)
public class RadarTest extends AppTest {
    /**
     * Set by openRadar or directly by a test; url and radarText read from it.
     */
    RadarActivity radar;

    RadarActivity openRadar() throws Exception {
        open();
        page(R.id.btn_radar_address).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        radar = Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
        // Three 100 ms looper steps let the screen finish its work after setup.
        StandIn.idle(3);
        return radar;
    }

    String url() {
        // Robolectric's WebView does not render, so the last URL passed to loadUrl stands for what
        // the map shows.
        return shadowOf((WebView) radar.findViewById(R.id.web_view_radar)).getLastLoadedUrl();
    }

    String radarText(int id) {
        return ((TextView) radar.findViewById(id)).getText().toString();
    }

    @Test
    public void theRadarShowsThePagesPlace() throws Exception {
        openRadar();
        // The page's place is Paris, so the URL must carry lat=48.8566&lon=2.3522 and the
        // temperature overlay.
        assertTrue(url().contains("lat=48.8566&lon=2.3522"));
        assertTrue(url().contains("overlay=temp"));
        assertEquals("Paris, France", radarText(R.id.tv_address_radar));
        assertEquals(radar.getString(R.string.radar_temperature), radarText(R.id.tv_type_radar));
    }

    @Test
    public void withoutAPlaceTheRadarShowsTheFirst() throws Exception {
        open();
        // Built with no intent, so no place is handed over; the screen falls back to the first
        // place in the list, Paris.
        radar = Robolectric.buildActivity(RadarActivity.class).setup().get();
        assertEquals("Paris, France", radarText(R.id.tv_address_radar));
        assertTrue(url().contains("lat=48.8566&lon=2.3522"));
    }

    @Test
    public void nextAndPreviousStepThroughThePlacesAndWrap() throws Exception {
        openRadar();
        // The radar cycles through Paris and Tokyo: next goes from Paris to Tokyo, next again
        // wraps back to Paris, and previous from Paris wraps to Tokyo.
        radar.findViewById(R.id.iv_next_radar).performClick();
        assertEquals("Tokyo, Japan", radarText(R.id.tv_address_radar));
        assertTrue(url().contains("lat=35.6762"));
        radar.findViewById(R.id.iv_next_radar).performClick();
        assertEquals("Paris, France", radarText(R.id.tv_address_radar));
        radar.findViewById(R.id.iv_previous_radar).performClick();
        assertEquals("Tokyo, Japan", radarText(R.id.tv_address_radar));
    }

    @Test
    public void withOnePlaceTheArrowsHide() throws Exception {
        // Current location is off and only one place is saved, so the radar has only Oslo to show.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, context);
        Preference.addDataBase(context, StorageTest.place("Oslo, Norway", 59.91, 10.75));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Waits until the page shows a temperature before opening the radar.
        StandIn.idleUntil(() -> text(R.id.tvTemperature).length() > 0);
        page(R.id.btn_radar_address).performClick();
        radar = Robolectric.buildActivity(RadarActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        // With one place both arrows are GONE, not merely disabled, so they take no room.
        assertEquals(View.GONE, radar.findViewById(R.id.iv_next_radar).getVisibility());
        assertEquals(View.GONE, radar.findViewById(R.id.iv_previous_radar).getVisibility());
    }

    @Test
    public void aChosenLayerIsSavedAndShown() throws Exception {
        openRadar();
        radar.findViewById(R.id.btn_drop_menu_radar).performClick();
        RecyclerView layers = (RecyclerView) radar.findViewById(R.id.rv_drop_menu);
        // The RecyclerView creates view holders only after it is measured and laid out; without
        // this, findViewHolderForAdapterPosition returns null.
        layers.measure(0, 0);
        layers.layout(0, 0, 600, 600);
        // Row 1 is the wind layer: choosing it saves WIND, reloads the map with overlay=wind,
        // changes the label and empties the drop-down container.
        layers.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("WIND", PreferenceHelper.getRadarType(context));
        assertTrue(url().contains("overlay=wind"));
        assertEquals(radar.getString(R.string.radar_wind), radarText(R.id.tv_type_radar));
        assertEquals(0, ((android.view.ViewGroup) radar.findViewById(R.id.fr_drop_menu_radar)).getChildCount());
    }

    @Test
    public void theLegendShowsTheRangesInTheUnitAndFolds() throws Exception {
        // Fahrenheit is stored as the string "true", a form the settings store reads as a boolean.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", RuntimeEnvironment.getApplication());
        openRadar();
        RecyclerView legend = (RecyclerView) radar.findViewById(R.id.rv_temperature_radar);
        legend.measure(0, 0);
        // A 3000-pixel-tall layout gives the legend room to create its rows.
        legend.layout(0, 0, 300, 3000);
        View first = legend.findViewHolderForAdapterPosition(0).itemView;
        // With Fahrenheit chosen, the first legend row reads -40 on the left and -35 on the right.
        assertEquals("-40", ((TextView) first.findViewById(R.id.tv_temperature_chart_left)).getText().toString());
        assertEquals("-35", ((TextView) first.findViewById(R.id.tv_temperature_chart_right)).getText().toString());
        View content = radar.findViewById(R.id.view_temperature_radar);
        radar.findViewById(R.id.btn_menu_chart_radar).performClick();
        // The chart button folds the legend content to INVISIBLE, so it keeps its space, and a
        // second click shows it again.
        assertEquals(View.INVISIBLE, content.getVisibility());
        radar.findViewById(R.id.btn_menu_chart_radar).performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
    }

    @Test
    public void reloadLoadsTheMapAgain() throws Exception {
        openRadar();
        WebView map = (WebView) radar.findViewById(R.id.web_view_radar);
        String shown = url();
        // Loading about:blank changes the last URL, so the check below passes only if reload loads
        // the radar URL again.
        map.loadUrl("about:blank");
        radar.findViewById(R.id.btn_radar_reload).performClick();
        assertEquals(shown, url());
    }

    @Test
    public void backReturnsToThePlaceTheRadarShowedLast() throws Exception {
        openRadar();
        radar.findViewById(R.id.iv_next_radar).performClick();
        // Back after one step forward finishes the radar with a result that makes the home screen
        // show Tokyo, Japan.
        radar.onBackPressed();
        assertTrue(radar.isFinishing());
        shadowOf(activity).receiveResult(new Intent(activity, RadarActivity.class), shadowOf(radar).getResultCode(), shadowOf(radar).getResultIntent());
        assertTrue(StandIn.idleUntil(() -> "Tokyo, Japan".equals(title())));
    }

    @Test
    public void theRadarDrawerLeadsToPlacesHomeAndItsToggles() throws Exception {
        openRadar();
        radar.findViewById(R.id.llLocation).performClick();
        assertEquals(MyLocationActivity.class.getName(), shadowOf(radar).getNextStartedActivityForResult().intent.getComponent().getClassName());
        radar.findViewById(R.id.llShare).performClick();
        // Share starts a chooser through the application rather than through the radar activity,
        // so it is read from the application's shadow.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // With overlays refused, the lock-screen toggle starts a permission request for result.
        ShadowSettings.setCanDrawOverlays(false);
        ((ToggleButton) radar.findViewById(R.id.tg_lock_screen)).performClick();
        Intent request = shadowOf(radar).getNextStartedActivityForResult().intent;
        ShadowSettings.setCanDrawOverlays(true);
        // Overlays are allowed before a RESULT_CANCELED answer arrives, and the lock setting still
        // ends up on, so it follows the permission rather than the result code.
        shadowOf(radar).receiveResult(request, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        // The app's unlock broadcast, then one looper step to deliver it, comes before the second
        // toggle, which must open a MaterialDialog.
        context.sendBroadcast(new Intent("com.solranex.weatherforecast.livezone.liveforcast.unlock"));
        StandIn.idle(1);
        ((ToggleButton) radar.findViewById(R.id.tg_lock_screen)).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        inTheEvening();
        ((ToggleButton) radar.findViewById(R.id.tg_alarm)).performClick();
        // Turning the alarm toggle on registers three alarms with AlarmManager.
        assertEquals(3, shadowOf((android.app.AlarmManager) context.getSystemService(android.content.Context.ALARM_SERVICE)).getScheduledAlarms().size());
        assertAlarmsAhead(context);

        radar.findViewById(R.id.llHome).performClick();
        assertTrue(radar.isFinishing());
        // Home finishes the radar with the place it showed, Paris, as ADDRESS_NAME, and without a
        // KEY_ADDRESS_LIST_BE_CHANGED extra.
        assertEquals("Paris, France", shadowOf(radar).getResultIntent().getStringExtra("ADDRESS_NAME"));
        assertFalse(shadowOf(radar).getResultIntent().hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
    }
}
