/*
 * Serializable search hit with address and country names and coordinates, defaulting to empty
 * strings and 0.0.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.search;

import java.io.Serializable;

public class SearchAddressEntity implements Serializable {
    public String address_name = "";
    public String country_name = "";
    public double latitude = 0.0d;
    public double longitude = 0.0d;
}
