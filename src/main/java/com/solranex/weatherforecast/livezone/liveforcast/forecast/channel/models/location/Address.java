/*
 * Serializable address entry that can be marked with isAdView to sit in the same list as real
 * addresses. It carries an id, optional geometry, country and city, and a flag for the current
 * address. Fields without initialisers start as null or 0.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location;

import java.io.Serializable;

public class Address implements Serializable {
    private int id;
    private boolean isAdView = false;
    public boolean isCurrentAddress = false;
    private String formatted_address;
    private Geometry geometry;
    public String country = "";
    public String city = "";

    public Address() {
    }

    /**
     * Sets only the text and the isAdView flag, leaving id at 0, geometry null, isCurrentAddress
     * false and country and city empty.
     */
    public Address(String formatted_address, boolean isAdView) {
        this.formatted_address = formatted_address;
        this.isAdView = isAdView;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isAdView() {
        return isAdView;
    }

    public void setAdView(boolean adView) {
        isAdView = adView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }
}
