package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.LocationNetwork;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.address.CurrentLocation;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.DataHour;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.WeatherEntity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.ApiUrls;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.HttpRequester;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.LocationFinder;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.RequestCallback;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.RequestType;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.WeatherRequester;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The app's requests to the weather proxy and the IP-location service, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * The Robolectric application, which LocationFinder and PreferenceHelper take to reach the
     * app's stored settings.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Records the first answer a request gets. */
    static class Answer implements RequestCallback {
        RequestType type;
        String body;
        String extra;
        int error;

        @Override
        public void onRequestSuccess(RequestType requestType, String result, String extra) {
            // The null check on type keeps only the first callback, so a later success or error
            // cannot overwrite what a test asserts on; type also serves as the "answered" flag
            // that await waits for.
            if (type == null) {
                type = requestType;
                body = result;
                this.extra = extra;
            }
        }

        @Override
        public void onRequestError(RequestType requestType, int statusCode, String message) {
            // An error fills type and the status code but leaves body null, so only success
            // answers are parsed.
            if (type == null) {
                type = requestType;
                error = statusCode;
            }
        }

        Answer await() throws InterruptedException {
            // Fails the test if no callback arrives within idleUntil's 500 steps of 100 ms;
            // returning this lets the call be chained.
            assertTrue(StandIn.idleUntil(() -> type != null));
            return this;
        }
    }

    @Before
    public void startStandIn() throws Exception {
        StandIn.start();
    }

    @After
    public void stopStandIn() {
        StandIn.stop();
    }

    /**
     * Asks for the forecast at the given coordinates with 0 as the third argument, waits, checks
     * that the answer came as a WEATHER_REQUEST, and parses the raw body with parseWeatherData.
     */
    private WeatherEntity forecast(double latitude, double longitude) throws InterruptedException {
        Answer answer = new Answer();
        new WeatherRequester(answer).requestWeather(latitude, longitude, 0);
        answer.await();
        assertEquals(RequestType.WEATHER_REQUEST, answer.type);
        return WeatherUtils.parseWeatherData(answer.body);
    }

    @Test
    public void aPlacesForecastDiffersFromAnothers() throws Exception {
        WeatherEntity hanoi = forecast(21.0285, 105.8542);
        assertEquals("Asia/Ho_Chi_Minh", hanoi.getTimezone());
        // The offset is held as a string, so it is parsed to a float and must equal 7 exactly for
        // Hanoi.
        assertEquals(7f, Float.parseFloat(hanoi.getOffset()), 0);
        assertEquals(48, hanoi.getHourly().getData().size());
        assertEquals(8, hanoi.getDaily().getData().size());
        WeatherEntity oslo = forecast(59.91, 10.75);
        // With a delta of 1 this fails unless the two current temperatures differ by more than 1
        // degree, so the server must answer per place.
        assertNotEquals(hanoi.getCurrently().getTemperature(), oslo.getCurrently().getTemperature(), 1);
    }

    @Test
    public void aDaysHoursComeForThatDay() throws Exception {
        long day = 1766016000L; // a midnight in UTC+7
        Answer answer = new Answer();
        // The hourly request starts 7 hours (25200 s) before day, and that start comes back
        // unchanged in extra as a decimal string.
        new WeatherRequester(answer).requestHourlyWeather(21.0285, 105.8542, day - 7 * 3600);
        answer.await();
        assertEquals(RequestType.WEATHER_REQUEST_HOURLY, answer.type);
        assertEquals(String.valueOf(day - 7 * 3600), answer.extra);
        WeatherEntity hours = WeatherUtils.parseWeatherEntity(answer.body);
        // Exactly 24 hours, each inside [day − 25200, day + 61200), which is the 24-hour window
        // opening at the requested start.
        assertEquals(24, hours.getHourly().getData().size());
        for (DataHour hour : hours.getHourly().getData()) {
            assertTrue(hour.getTime() >= day - 7 * 3600 && hour.getTime() < day + 17 * 3600);
        }
    }

    @Test
    public void theIpLookupFetchesAKeyFirst() throws Exception {
        Answer answer = new Answer();
        new LocationFinder(answer).findLocation(context);
        answer.await();
        // By the time the location answer arrives, a non-empty API key must already be stored in
        // preferences.
        assertFalse(PreferenceHelper.getApiKeyFindLocation(context).isEmpty());
        assertEquals(RequestType.CURRENT_LOCATION_IP, answer.type);
        LocationNetwork location = new Gson().fromJson(answer.body, LocationNetwork.class);
        assertEquals("Hanoi", location.getCity());
        assertEquals("Vietnam", location.getCountry());
    }

    @Test
    public void theIpLookupReportsAFailure() throws Exception {
        // Stopping the server before the request makes the connection fail; the @After call then
        // finds server null, which StandIn.stop skips.
        StandIn.stop();
        Answer answer = new Answer();
        new LocationFinder(answer).findLocation(context);
        answer.await();
        assertEquals(RequestType.CURRENT_LOCATION_IP, answer.type);
        // A failed lookup reports status -101 through onRequestError, with the same
        // CURRENT_LOCATION_IP type a success carries.
        assertEquals(-101, answer.error);
    }

    @Test
    public void coordinatesGiveTheNearestCitysAddress() throws Exception {
        Answer answer = new Answer();
        // Reverse geocoding for a point near Paris goes through the generic HttpRequester with a
        // tag string and a true flag, and the first result must name the nearest city.
        new HttpRequester().sendGetRequestCallback(ApiUrls.geocodeLatLngUrl(48.9, 2.4), "GET_ADDRESS_FROM_LAT_LNG", true,
                answer, RequestType.ADDRESS_DETAILS);
        answer.await();
        assertEquals(RequestType.ADDRESS_DETAILS, answer.type);
        CurrentLocation location = new Gson().fromJson(answer.body, CurrentLocation.class);
        assertEquals("Paris, Ile-de-France, France", location.getResults().get(0).getFormatted_address());
    }

    @Test
    public void aPlaceSearchFindsMatchingCitiesOnly() throws Exception {
        assertTrue(search("Par").contains("\"formatted_address\":\"Paris, Ile-de-France, France\""));
        // A name that matches nothing still yields a JSON body, with an empty results array.
        assertTrue(search("Zzyzx").contains("\"results\":[]"));
    }

    private String search(String name) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable.
        String[] body = {null};
        // String.valueOf turns a null response into the text "null", so the wait below also ends
        // when the request fails.
        new HttpRequester().sendGetRequest(ApiUrls.geocodeAddressUrl(name), "SEARCH", false, (success, response) -> body[0] = String.valueOf(response));
        assertTrue(StandIn.idleUntil(() -> body[0] != null));
        return body[0];
    }
}
