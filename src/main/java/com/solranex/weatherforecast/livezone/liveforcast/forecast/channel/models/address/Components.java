/*
 * Named component with long and short names and its type strings, all empty by default.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.address;

import java.util.ArrayList;

public class Components {
    public String long_name = "";
    public String short_name = "";
    public ArrayList<String> types = new ArrayList<>();
}
