/*
 * Serializable city with display and search names, country, coordinates and a selected flag;
 * strings default to empty, numbers to 0.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models;

import java.io.Serializable;

public class FamousCity implements Serializable {
    public String address_name = "";
    public String search_name = "";
    public String city_name = "";
    public String country_name = "";
    public double latitude = 0;
    public double longitude = 0;
    public boolean selected = false;
}
