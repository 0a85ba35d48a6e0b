/*
 * Checks the app's local stores under Robolectric, which gives each test fresh preferences. The
 * subjects are the saved-places list and how the current-location entry joins it, the famous-city
 * search, and the per-place forecast cache. The settings store's string and boolean forms and the
 * unit and time conversions the pages use are checked too. Only the city search waits on the
 * looper, because searchLocal answers through a callback.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.ApplicationModules;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.Preference;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Address;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Geometry;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Location;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.WeatherEntity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.DateUtils;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.PlaceStore;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The saved places, the city store, the forecast cache, the settings store and the units. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a saved place holding only a name and coordinates; RadarTest uses it too.
     */
    static Address place(String name, double latitude, double longitude) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(latitude, longitude)));
        return address;
    }

    @Test
    public void savedPlacesFollowTheCurrentLocation() {
        Preference.addDataBase(context, place("Paris, France", 48.8566, 2.3522));
        Preference.addDataBase(context, place("Tokyo, Japan", 35.6762, 139.6503));
        List<Address> withCurrent = ApplicationModules.getAddressList(context);
        // With the current-location setting at its default, the list has three entries: the
        // current-location entry first, then Paris and Tokyo in the order they were added.
        assertEquals(3, withCurrent.size());
        assertTrue(withCurrent.get(0).isCurrentAddress);
        assertEquals("Tokyo, Japan", withCurrent.get(2).getFormatted_address());

        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, context);
        List<Address> saved = ApplicationModules.getAddressList(context);
        // Turning current location off drops that entry, leaving only the two saved places with
        // Paris first.
        assertEquals(2, saved.size());
        assertEquals("Paris, France", saved.get(0).getFormatted_address());
    }

    @Test
    public void famousCitiesAreSearchedByTheStartOfAWord() throws Exception {
        PlaceStore.insertFamousCities(context, WeatherUtils.loadJsonAsset(context, "Famous_Cities"));
        // Matching ignores case ("par" finds Paris) and may start at any word ("york" finds New
        // York), but it never matches mid-word ("ork") or on empty text.
        assertEquals("Paris, France", search("par").get(0).getFormatted_address());
        assertEquals("New York, United States", search("york").get(0).getFormatted_address());
        assertTrue(search("ork").isEmpty());
        assertTrue(search("").isEmpty());
    }

    private List<Address> search(String text) throws InterruptedException {
        List<Address> found = new ArrayList<>();
        boolean[] done = {false};
        // The callback sets done even when data is empty, so searches that find nothing still end
        // the wait.
        ApplicationModules.getInstants().searchLocal(context, text, (key, data) -> {
            found.addAll(data);
            done[0] = true;
        });
        assertTrue(StandIn.idleUntil(() -> done[0]));
        return found;
    }

    @Test
    public void aForecastIsCachedForItsPlaceOnly() {
        WeatherEntity weather = WeatherUtils.parseWeather("{\"timezone\":\"Europe/Paris\",\"offset\":1,\"currently\":{\"temperature\":50}}");
        weather.setUpdatedTime(1234L);
        // Saved with the coordinates as strings and read with doubles; the cache finds the entry
        // for the same place and returns null for another place.
        ApplicationModules.getInstants().saveWeatherData(context, "48.8566", "2.3522", weather);
        WeatherEntity cached = ApplicationModules.getInstants().getWeatherData(context, 48.8566, 2.3522);
        assertEquals(50, cached.getCurrently().getTemperature(), 0);
        // The updated time set before saving survives the round trip.
        assertEquals(1234L, cached.getUpdatedTime());
        assertNull(ApplicationModules.getInstants().getWeatherData(context, 35.6762, 139.6503));
    }

    @Test
    public void aSettingReadsAsItWasSavedWhateverItsForm() {
        // Never saved, this setting already reads true.
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", context));
        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", context);
        // A value saved as the string "true" reads as boolean true, and one saved as a boolean
        // reads back as the string "true".
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", context));
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, context);
        assertEquals("true", PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", context));
        assertNull(PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING", context));
        // A key never saved gives null as a string and false as a boolean.
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context));
    }

    @Test
    public void unitsConvertAsThePagesShowThem() {
        // 50 °F gives 10 °C; toCelsius(0) gives about -17.8, rounded to -18, so it also takes
        // Fahrenheit; 21 °C gives 69.8 °F, rounded to 70.
        assertEquals(10, Math.round(WeatherUtils.fahrenheitToCelsius(50)));
        assertEquals(-18, Math.round(WeatherUtils.toCelsius(0)));
        assertEquals(70, Math.round(WeatherUtils.convertCelsiusToFahrenheit(21)));
        // 10 mph gives 16.09 km/h and 4.47 m/s; 1 inch is 25.4 mm; 1013.25 hPa is 760 mmHg.
        assertEquals(16, Math.round(WeatherUtils.mphToKmh(10)));
        assertEquals(4, Math.round(WeatherUtils.toMetersPerSecond(10)));
        assertEquals(25.4, WeatherUtils.toMillimeters(1), 1e-9);
        assertEquals(760, WeatherUtils.toMmHg(1013.25));
        // Bearings map to compass points: 350° to N, 90° to E, 225° to SW.
        assertEquals("N", WeatherUtils.getWindDirection(350, context));
        assertEquals("E", WeatherUtils.getWindDirection(90, context));
        assertEquals("SW", WeatherUtils.localizeWindBearing(225, context));
        // Offsets are in milliseconds: noon UTC plus 7 h gives 19:00 or 07:00 PM, and minus 5.5 h
        // gives 06:30.
        long noonUtc = 12 * 3600000L;
        assertEquals("19:00", DateUtils.formatTimeWithPattern(noonUtc, 7 * 3600000, "HH:mm"));
        assertEquals("07:00 PM", DateUtils.formatTimeWithPattern(noonUtc, 7 * 3600000, "hh:mm a"));
        assertEquals("06:30", DateUtils.formatTimeWithPattern(noonUtc, -(int) (5.5 * 3600000), "HH:mm"));
    }
}
