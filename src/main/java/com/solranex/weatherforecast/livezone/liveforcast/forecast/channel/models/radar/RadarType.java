/*
 * Describes one selectable entry by title and type string, with separate icon values for its
 * normal and active states.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.radar;

public class RadarType {
    public String title = "";
    public String type = "";
    public int icon = 0;
    public int iconActive = 0;

    public RadarType(String title, String type, int icon, int iconActive) {
        this.title = title;
        this.type = type;
        this.icon = icon;
        this.iconActive = iconActive;
    }
}
