package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.radar;

import android.content.Context;

import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.AppSettings;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.radar.RadarType;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The radar layers the menu offers, and the address of the radar map for a place, a layer and
 * the units chosen. The map is a web page; offlineMode would load a local page instead.
 */
public class RadarTypeRepository {
    public static boolean offlineMode = false;
    private static final String MAP_URL = "https://embed.windy.com/embed2.html";

    public static List<RadarType> getRadarTypes(Context context) {
        List<RadarType> types = new ArrayList<>();
        int[] icons = {R.drawable.ic_weather_clear_day, R.drawable.ic_weather_wind, R.drawable.ic_weather_fog,
                R.drawable.ic_weather_cloudy, R.drawable.ic_weather_rain};
        for (RadarTypeHelper.RadarKind kind : RadarTypeHelper.RadarKind.values()) {
            int icon = icons[kind.ordinal()];
            types.add(new RadarType(RadarTypeHelper.getRadarTitle(context, kind.toString()), kind.toString(), icon, icon));
        }
        return types;
    }

    /**
     * The map centred on the place, with the layer and the temperature and wind units.
     */
    public static String buildRadarUrl(String type, double latitude, double longitude, AppSettings settings) {
        String[] overlays = {"temp", "wind", "pressure", "clouds", "waves"};
        String overlay = overlays[RadarTypeHelper.getRadarKind(type).ordinal()];
        String temperature = "F".equalsIgnoreCase(settings.temperature) ? "°F" : "°C";
        String wind = "Mph".equalsIgnoreCase(settings.windSpeed) ? "mph" : "km/h";
        return String.format(Locale.US, "%s?lat=%.4f&lon=%.4f&zoom=6&overlay=%s&metricTemp=%s&metricWind=%s",
                MAP_URL, latitude, longitude, overlay, WeatherUtils.urlEncode(temperature), WeatherUtils.urlEncode(wind));
    }
}
