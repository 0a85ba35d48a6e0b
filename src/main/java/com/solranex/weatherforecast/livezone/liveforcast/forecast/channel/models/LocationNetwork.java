package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models;

/**
 * The answer of the IP-location service: the caller's city, country and coordinates.
 */
public class LocationNetwork {
    private String city = "";
    private String country = "";
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
