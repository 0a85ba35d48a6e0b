/*
 * Serializable search result set: a key string plus a list of entries that stays null until
 * assigned.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.search;

import java.io.Serializable;
import java.util.List;

public class SearchAddress implements Serializable {
    public String key = "";
    public List<SearchAddressEntity> results;
}
