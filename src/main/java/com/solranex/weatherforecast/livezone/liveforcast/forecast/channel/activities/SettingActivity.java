/*
 * Shows the settings as check boxes, each preset from what is stored now, and on Done writes them
 * all back and then opens the home screen. The unit and time choices are stored twice: in the
 * Settings object under KEY_SETTINGS, and as "true"/"false" strings under their own keys. The
 * remember flag has its own string key. The other four options go into the separate
 * WeatherUtils.SETTINGS preferences file.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import com.google.gson.reflect.TypeToken;
import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.MainActivity;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.Settings;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;

/**
 * The settings screen, opened by a tap on a widget: the units and time format, whether the
 * drawer's toggles are remembered, and the options the pages and services read. Done saves them
 * and opens the home screen, on the widget's place when the widget shows one.
 */
public class SettingActivity extends BaseActivity {
    private Settings settings;
    private CheckBox temperature, distance, timeFormat, remember, fullAddress, windMetersPerSecond, pressureMmHg, service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new TypeToken<Settings>() {
        }.getType(), this);
        // With no saved Settings yet, as on first use, a default object is made so that save has
        // one to fill.
        if (settings == null) settings = new Settings();
        // The units as the pages show them now.
        temperature = check(R.id.cb_temperature_f, Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", this)));
        // Boolean.parseBoolean gives false for null, so an unset unit key shows unchecked;
        // KEY_REMEMBER, when unset, reads as "true" and shows checked.
        distance = check(R.id.cb_distance_km, Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_KM_DISTANCE", this)));
        timeFormat = check(R.id.cb_time_12h, Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this)));
        remember = check(R.id.cb_remember, Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", this)));
        fullAddress = check(R.id.cb_full_address, WeatherUtils.isFullAddressEnabled(this));
        windMetersPerSecond = check(R.id.cb_wind_mps, WeatherUtils.isWindSpeedMetersPerSecond(this));
        pressureMmHg = check(R.id.cb_pressure_mmhg, WeatherUtils.isPressureMmHg(this));
        service = check(R.id.cb_service, WeatherUtils.isServiceEnabled(this));
        // Saving comes first so the home screen reads the new values; SharedPreferences apply
        // updates the in-memory values at once and writes to disk later.
        findViewById(R.id.btn_done_setting).setOnClickListener(v -> {
            save();
            openHome();
        });
    }

    private CheckBox check(int id, boolean checked) {
        CheckBox box = (CheckBox) findViewById(id);
        box.setChecked(checked);
        return box;
    }

    private void save() {
        // The loaded Settings object is updated in place, keeping the fields this screen does not
        // touch. The same three values are also written as strings below, so readers of either
        // form agree.
        settings.isTemperatureF = temperature.isChecked();
        settings.isDistanceKm = distance.isChecked();
        settings.isTimeFormat12 = timeFormat.isChecked();
        PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", this);
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", String.valueOf(remember.isChecked()), this);
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(settings.isTemperatureF), this);
        PreferenceHelper.saveStringSPR("KEY_KM_DISTANCE", String.valueOf(settings.isDistanceKm), this);
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(settings.isTimeFormat12), this);
        // This is a different preferences file from the one PreferenceHelper uses.
        getSharedPreferences(WeatherUtils.SETTINGS, Context.MODE_PRIVATE).edit()
                .putBoolean(WeatherUtils.KEY_FULL_ADDRESS, fullAddress.isChecked())
                .putBoolean(WeatherUtils.KEY_WIND_METERS_PER_SECOND, windMetersPerSecond.isChecked())
                .putBoolean(WeatherUtils.KEY_PRESSURE_MMHG, pressureMmHg.isChecked())
                .putBoolean(WeatherUtils.KEY_SERVICE_ENABLED, service.isChecked())
                .apply();
    }

    /**
     * The home screen, on the widget's place when a widget with a place was tapped.
     */
    private void openHome() {
        Intent intent = new Intent(this, MainActivity.class);
        // Null when the screen was not opened from a widget with a place; KEY_HAS_WIDGET is then
        // sent as false.
        String place = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        intent.putExtra("KEY_LOCATION_WIDGET", place);
        intent.putExtra("KEY_HAS_WIDGET", place != null);
        // CLEAR_TOP closes any screens above an existing home screen in the task. finish then
        // removes this screen so back does not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
