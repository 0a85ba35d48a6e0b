package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The "hourly" and "daily" blocks of a forecast: their data points.
 */
public class DataBlock<T> implements Serializable {
    private ArrayList<T> data = new ArrayList<>();

    public ArrayList<T> getData() {
        return data;
    }
}
