package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location;

import java.io.Serializable;

/**
 * A point, stored as the "location" of a geocoding result's geometry (lat, lng).
 */
public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location() {
    }

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
