/*
 * Drives the places screen and the settings screen through Robolectric on top of AppTest's home
 * screen, with network answers from the server StandIn runs. The places screen is started by a
 * click on the home toolbar and is built from the very intent the home screen started for result.
 * returnFrom then plays the system's part, handing that activity's result back to its caller. Each
 * test finishes by waiting on the home screen until its title and pages show the search, deletion
 * or settings change.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.MyLocationActivity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.SettingActivity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.adapter.DayPagerAdapter;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.Preference;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The places screen, and the settings screen that a widget opens. */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest extends AppTest {

    /** Opens the places screen from the toolbar title, as the home screen starts it. */
    MyLocationActivity openPlaces() {
        // The click only records the intent, because Robolectric does not start the activity
        // itself, so it is built here from that intent.
        activity.findViewById(R.id.llTitleToolbar).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MyLocationActivity.class, intent).setup().get();
    }

    /** Hands the places screen's result back to the home screen. */
    void returnFrom(Activity places) {
        assertTrue(places.isFinishing());
        // receiveResult matches this intent against the one started earlier to find the request,
        // then calls the home screen's onActivityResult with the places screen's result code and
        // data.
        shadowOf(activity).receiveResult(new Intent(activity, MyLocationActivity.class),
                shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Once the result is handled, the home drawer must be unlocked again at the start edge.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
    }

    ListView search(MyLocationActivity places, String text) throws InterruptedException {
        ((EditText) places.findViewById(R.id.et_search_location)).setText(text);
        // Typing fires the search; 20 idle steps give 2 s of looper time for the results to fill
        // the list, with no condition to stop early.
        StandIn.idle(20);
        return (ListView) places.findViewById(R.id.lv_search_location);
    }

    @Test
    public void aPlaceFoundByNameGetsAPage() throws Exception {
        open();
        MyLocationActivity places = openPlaces();
        ListView results = search(places, "Berl");
        // "Berl" must give two rows, one "Berlin, Berlin, Germany" and one "Berlin, Germany";
        // their order is not relied on, so the loop finds the row to tap.
        assertEquals(2, results.getAdapter().getCount());
        int geocoded = -1;
        for (int row = 0; row < 2; row++) {
            String name = ((Address) results.getAdapter().getItem(row)).getFormatted_address();
            if (name.equals("Berlin, Berlin, Germany")) geocoded = row;
            else assertEquals("Berlin, Germany", name);
        }
        // The child index matches the adapter row because the two-row list is shown from its first
        // row.
        results.getChildAt(geocoded).findViewById(R.id.ll_item_search).performClick();
        returnFrom(places);
        assertTrue(StandIn.idleUntil(() -> "Berlin, Berlin, Germany".equals(title()) && text(R.id.tvTemperature).length() > 0));
        // The new place adds a fourth page and the pager moves to it, index 3 counting from zero.
        assertEquals(4, ((DayPagerAdapter) activity.getViewPager().getAdapter()).getAddressCount());
        assertEquals(3, activity.getViewPager().getCurrentItem());
    }

    @Test
    public void aDeletedPlaceLosesItsPage() throws Exception {
        open();
        MyLocationActivity places = openPlaces();
        RecyclerView saved = (RecyclerView) places.findViewById(R.id.rv_my_location);
        saved.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDelete).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A condition that is already true runs exactly one 100 ms looper step, letting the work
        // the deletion posted run.
        StandIn.idleUntil(() -> true);
        places.onBackPressed();
        returnFrom(places);
        assertTrue(StandIn.idleUntil(() -> "Tokyo, Japan".equals(title())));
        // Deleting the first saved row leaves two pages and one saved place, and the home screen
        // lands on Tokyo, Japan.
        assertEquals(2, ((DayPagerAdapter) activity.getViewPager().getAdapter()).getAddressCount());
        assertEquals(1, Preference.getAddressList(context).size());
    }

    @Test
    public void aNameThatMatchesNothingListsNothing() throws Exception {
        open();
        MyLocationActivity places = openPlaces();
        assertEquals(0, search(places, "Zzyzx").getAdapter().getCount());
        places.onBackPressed();
        returnFrom(places);
        // Backing out without choosing anything leaves the home screen on Paris, France.
        assertEquals("Paris, France", title());
    }

    /** The home screen the settings screen opens. */
    MainActivity openedHome(Intent widgetTap) throws InterruptedException {
        // The widget-tap intent goes straight to SettingActivity, and three unit boxes are ticked
        // before Done.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, widgetTap).setup().get();
        ((CheckBox) settings.findViewById(R.id.cb_temperature_f)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.cb_wind_mps)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.cb_distance_km)).setChecked(true);
        settings.findViewById(R.id.btn_done_setting).performClick();
        // Done must start MainActivity; it is then built from that intent and replaces controller
        // and activity, so the text helpers read the new screen.
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, home).setup();
        activity = controller.get();
        assertTrue(StandIn.idleUntil(() -> text(R.id.tvTemperature).length() > 0));
        return activity;
    }

    @Test
    public void theSettingsScreensChoicesShowOnThePages() throws Exception {
        open();
        // The first home screen is torn down before a second one is built from the settings
        // screen.
        controller.pause().stop().destroy();
        openedHome(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        assertEquals("F", text(R.id.tvTypeTemperature));
        // Ticking Fahrenheit shows F as the temperature unit, and ticking m/s shows the m/s string
        // in the speed field.
        assertEquals(activity.getString(R.string.distance_mpers), text(R.id.tvSpeed));
    }
}
