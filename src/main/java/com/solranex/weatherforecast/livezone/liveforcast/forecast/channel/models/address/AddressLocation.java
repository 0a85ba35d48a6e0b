package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.address;

import java.util.ArrayList;

/**
 * One result of a reverse-geocode answer: its formatted address and its components.
 */
public class AddressLocation {
    public ArrayList<Components> address_components = new ArrayList<>();
    private String formatted_address = "";

    public String getFormatted_address() {
        return formatted_address;
    }
}
