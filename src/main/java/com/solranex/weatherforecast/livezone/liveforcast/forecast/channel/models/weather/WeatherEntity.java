package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather;

import java.io.Serializable;

/**
 * A forecast as the weather service answers it: current conditions, hours and days, the place's
 * time zone and its UTC offset in hours. updatedTime and addressFormatted are the app's own.
 */
public class WeatherEntity implements Serializable {
    private String timezone;
    private String offset = "0";
    private Currently currently = new Currently();
    private DataBlock<DataHour> hourly = new DataBlock<>();
    private DataBlock<DataDay> daily = new DataBlock<>();
    private long updatedTime;
    private String addressFormatted;

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public DataBlock<DataHour> getHourly() {
        return hourly;
    }

    public DataBlock<DataDay> getDaily() {
        return daily;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }
}
