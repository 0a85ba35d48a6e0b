package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.radar;

import android.content.Context;

import com.solranex.weatherforecast.livezone.liveforcast.R;

/**
 * The radar layers, their titles, and the size of the map in dp.
 */
public class RadarTypeHelper {
    public static int mapWidthDp;
    public static int mapHeightDp;

    public enum RadarKind {
        TEMPERATURE, WIND, PRESSURE, CLOUDS, WAVES
    }

    /**
     * The layer saved under this name; temperature when none is saved.
     */
    public static RadarKind getRadarKind(String type) {
        for (RadarKind kind : RadarKind.values()) {
            if (kind.toString().equals(type)) return kind;
        }
        return RadarKind.TEMPERATURE;
    }

    public static String getRadarTitle(Context context, String type) {
        switch (getRadarKind(type)) {
            case WIND:
                return context.getString(R.string.radar_wind);
            case PRESSURE:
                return context.getString(R.string.radar_pressure);
            case CLOUDS:
                return context.getString(R.string.radar_clouds);
            case WAVES:
                return context.getString(R.string.radar_waves);
            default:
                return context.getString(R.string.radar_temperature);
        }
    }
}
