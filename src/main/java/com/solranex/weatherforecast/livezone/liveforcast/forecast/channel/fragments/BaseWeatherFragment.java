/*
 * Shared base for the weather fragments. It implements the request, Volley error, screen on/off,
 * time tick and refresh callbacks with empty bodies, so subclasses override only the ones they
 * need, and it adds preference readers and a toast helper. onCreate builds a WeatherPresenter
 * bound to this fragment and registers the fragment with the temperature, distance and time format
 * refreshers. onDestroy unregisters from the same three before calling super, so the two lists
 * must stay paired.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.MainActivity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.BaseActivity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.RequestCallback;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.network.RequestType;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.ForecastType;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.WeatherPresenter;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.listener.screenon.ScreenOnListener;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.listener.screenoff.ScreenOffListener;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.listener.timetick.TimeTickListener;

public class BaseWeatherFragment extends Fragment implements Response.ErrorListener, RequestCallback, ScreenOnListener, ScreenOffListener, TimeTickListener, ForecastType.Refreshable {
    /**
     * This is read when the fragment object is constructed, not when it attaches, so it holds
     * whatever getInstance returned at that moment.
     */
    public MainActivity mainActivity = MainActivity.getInstance();
    private WeatherPresenter weatherPresenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.weatherPresenter = new WeatherPresenter(this);
        ForecastType.TemperatureRefresher.register(this);
        ForecastType.DistanceRefresher.register(this);
        ForecastType.TimeFormatRefresher.register(this);
    }

    @Override
    public void onDestroy() {
        ForecastType.TemperatureRefresher.unregister(this);
        ForecastType.DistanceRefresher.unregister(this);
        ForecastType.TimeFormatRefresher.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRequestSuccess(RequestType requestType, String requestContent, String address) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onRequestError(RequestType requestType, int errorStringId, String statusMsg) {
    }

    @Override
    public Context getContext() {
        // This returns the activity tracked by BaseActivity rather than the host this fragment is
        // attached to, so every getContext call in subclasses depends on that activity, including
        // the casts to AppCompatActivity.
        return BaseActivity.getCurrentActivity();
    }

    @Override
    public void onScreenOn() {
    }

    @Override
    public void onScreenOff() {
    }

    @Override
    public void onTimeTick() {
    }

    /**
     * Each of the three flags reads the stored string on every call. Boolean.parseBoolean gives
     * true only for "true" in any letter case, so a null or any other value reads as false.
     */
    public boolean is12HourFormat() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this.getContext()));
    }

    public boolean isFahrenheitTemperature() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this.getContext()));
    }

    public boolean isKmDistance() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", this.getContext()));
    }

    public void showToast(String message) {
        // A duration of 1 is Toast.LENGTH_LONG. Joining the message to an empty string turns a
        // null message into the text "null" instead of throwing.
        Toast.makeText(MainActivity.getInstance(), "" + message, 1).show();
    }

    @Override
    public void onDataUpdated() {
    }
}
