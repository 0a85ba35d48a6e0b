package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times at a place: an epoch time in milliseconds plus the place's UTC offset in milliseconds,
 * written as the wall-clock time there.
 */
public class DateUtils {

    private static String format(DateFormat format, long millis, int offsetMillis) {
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis + offsetMillis));
    }

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    public static String formatTimeWithPattern(long millis, int offsetMillis, String pattern) {
        return format(new SimpleDateFormat(pattern, Locale.getDefault()), millis, offsetMillis);
    }

    public static String formatTimeWithPatternLocalized(long millis, int offsetMillis, String pattern, Context context) {
        return format(new SimpleDateFormat(pattern, locale(context)), millis, offsetMillis);
    }

    /**
     * The date at the place, in the app's locale.
     */
    public static String formatTimeLocalized(long millis, int offsetMillis, Context context) {
        return format(DateFormat.getDateInstance(DateFormat.MEDIUM, locale(context)), millis, offsetMillis);
    }

    /**
     * The current time at the place.
     */
    public static String formatCurrentTimeWithPattern(int offsetMillis, String pattern) {
        return formatTimeWithPattern(System.currentTimeMillis(), offsetMillis, pattern);
    }

    /**
     * Today's date on the device.
     */
    public static String formatCurrentDateWithPattern(Context context, String pattern) {
        return new SimpleDateFormat(pattern, locale(context)).format(new Date());
    }

    public static String formatCurrentDateLocalized(Context context) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, locale(context)).format(new Date());
    }
}
