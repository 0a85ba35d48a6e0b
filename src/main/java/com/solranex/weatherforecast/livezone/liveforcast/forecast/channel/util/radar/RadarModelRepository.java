package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.radar;

import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.radar.RadarModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The temperature scale of the radar's legend, in °C: 31 bands of 3 degrees, coldest first.
 */
public class RadarModelRepository {

    public static List<RadarModel> getRadarModels() {
        List<RadarModel> models = new ArrayList<>();
        for (int i = 0; i < 31; i++) {
            models.add(new RadarModel(-40 + 3 * i, -37 + 3 * i));
        }
        return models;
    }
}
