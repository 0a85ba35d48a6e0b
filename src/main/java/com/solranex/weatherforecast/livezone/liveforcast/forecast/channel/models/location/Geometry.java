/*
 * Serializable holder of an address's point, read from a geocoding result's geometry; location
 * stays null unless set.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location;

import java.io.Serializable;

/**
 * The geometry of an address: its location.
 */
public class Geometry implements Serializable {
    private Location location;

    public Geometry() {
    }

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
