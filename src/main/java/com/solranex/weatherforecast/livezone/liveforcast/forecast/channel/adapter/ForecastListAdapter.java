/*
 * Builds the detailed forecast rows of an adapter-backed list, showing either one row per hour or
 * one row per day, from two lists supplied at construction. The listMode string is fixed when the
 * adapter is built and decides which list getCount, getItem and getView read. getView inflates the
 * detail layout once per row, caches its child views in a ForecastViewHolder tag, and on every
 * call rebinds that holder from the DataHour or DataDay at the given position. The constructor
 * flags choose how temperature, precipitation, wind and time are converted and labelled. Wind
 * units and pressure units are also read through WeatherUtils using the Context.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.DataDay;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.DataHour;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.AdsHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.DateUtils;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.ForecastType;
import com.google.android.gms.ads.NativeExpressAdView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ForecastListAdapter extends BaseAdapter {
    private Context context;

    /**
     * Items for hourly mode. In that mode getView casts every entry to DataHour.
     */
    private ArrayList<Object> hourItems;

    /**
     * Items for daily mode. In that mode getView casts every entry to DataDay.
     */
    private ArrayList<Object> dayItems;

    /**
     * Pattern passed to WeatherUtils.getDayName to build the day name shown in daily rows.
     */
    private String dateFormat;

    /**
     * Passed unchanged to every DateUtils formatting call in getView, for hourly and daily rows
     * alike.
     */
    private int timeZoneOffset = 0;

    /**
     * When true, hourly times use the "hh:mm a" pattern with dots removed; otherwise they use
     * 24-hour "HH:mm". Daily rows ignore this flag and always show month/day.
     */
    private boolean use12HourClock;

    /**
     * When true, precipitation is shown in millimetres and wind in m/s or km/h; when false, in
     * inches and mi/h.
     */
    private boolean useMetric;

    /**
     * When true, temperatures are printed as stored, only rounded. When false, each one goes
     * through WeatherUtils.toCelsius before rounding.
     */
    private boolean useFahrenheit;

    /**
     * Compared with ForecastType.DAILY and ForecastType.HOURLY. getCount and getItem treat any
     * value other than DAILY as hourly.
     */
    private String listMode;

    public ForecastListAdapter(Context context, ArrayList<Object> hourItems,
                               ArrayList<Object> dayItems, String dateFormat, int timeZoneOffset, String listMode,
                               boolean useFahrenheit, boolean useMetric, boolean use12HourClock ) {

        this.context = context;
        this.hourItems = hourItems;
        this.dayItems = dayItems;
        this.timeZoneOffset = timeZoneOffset;
        this.dateFormat = dateFormat;
        this.listMode = listMode;
        this.useFahrenheit = useFahrenheit;
        this.useMetric = useMetric;
        this.use12HourClock = use12HourClock;
    }

    /**
     * Counts the same list that getView indexes in this mode, so every position the list asks for
     * is in range.
     */
    public int getCount() {

        if (this.listMode.equals(ForecastType.DAILY)) {
            return dayItems.size();

        } else {
            return hourItems.size();
        }

    }

    public Object getItem(int i) {
        return this.listMode.equals(ForecastType.DAILY) ? dayItems.get(i) : hourItems.get(i);
    }

    /**
     * The row id is just the position.
     */
    public long getItemId(int i) {
        return i;
    }

    /**
     * Reports type 0 for every position, so getView always takes the forecast-row branch.
     */
    public int getItemViewType(int paramInt) {
        return 0;
    }

    @SuppressLint("SetTextI18n")
    public View getView(int position, View convertView, ViewGroup parent) {

        // For type 1, the item at this position is cast to NativeExpressAdView and put into the ad
        // container, but only when the row is first inflated. A recycled ad row keeps whatever ad
        // it already shows.
        if (getItemViewType(position) == 1) {
            ForecastViewHolder holder;
            if (convertView == null) {
                holder = new ForecastViewHolder();

                convertView = LayoutInflater.from(context).inflate(R.layout.native_ads_layout, parent, false);
                holder.adContainer = (ViewGroup) convertView.findViewById(R.id.ll_ads_container);
                holder.adContainer.removeAllViews();

                NativeExpressAdView adView = (NativeExpressAdView) getItem(position);
                AdsHelper.showNativeAd(holder.adContainer, adView);

                convertView.setTag(holder);
            } else {
                holder = (ForecastViewHolder) convertView.getTag();
            }
            holder.adContainer.setBackgroundDrawable(null);

        } else {
            ForecastViewHolder holder;
            // Child views are looked up once per inflated row and kept in the tag. A recycled
            // convertView skips straight to binding.
            if (convertView == null) {
                holder = new ForecastViewHolder();
                convertView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.item_list_details_wethear, null);

                holder.timeLabel = (TextView) convertView.findViewById(R.id.tvTimeHour);
                holder.dateLabel = (TextView) convertView.findViewById(R.id.tvDateHourly);
                holder.humidityLabel = (TextView) convertView.findViewById(R.id.tvHumidity);
                holder.precipitationLabel = (TextView) convertView.findViewById(R.id.tvPrecipitation);
                holder.windSpeedLabel = (TextView) convertView.findViewById(R.id.tvWidSpeed);
                holder.windChillLabel = (TextView) convertView.findViewById(R.id.tvWillChill);
                holder.dewPointLabel = (TextView) convertView.findViewById(R.id.tvDewPoint);
                holder.cloudCoverLabel = (TextView) convertView.findViewById(R.id.tvCloudCover);
                holder.pressureLabel = (TextView) convertView.findViewById(R.id.tvPressure);
                holder.weatherIcon = (ImageView) convertView.findViewById(R.id.ivWeather);
                holder.temperatureLabel = (TextView) convertView.findViewById(R.id.tvTemperature);
                holder.minTemperatureLabel = (TextView) convertView.findViewById(R.id.tvMinTemperature);
                holder.maxTemperatureLabel = (TextView) convertView.findViewById(R.id.tvMaxTemperature);
                holder.windDirectionLabel = (TextView) convertView.findViewById(R.id.tvWindDrect);
                holder.dayLabel = (TextView) convertView.findViewById(R.id.tvDay);
                holder.typeLabel = (TextView) convertView.findViewById(R.id.tvTypeTemperature);
                holder.temperatureLayout = (LinearLayout) convertView.findViewById(R.id.llTemperature);
                holder.minMaxTemperatureLayout = (LinearLayout) convertView.findViewById(R.id.llMinMaxTemperature);
                holder.blurView = convertView.findViewById(R.id.img_blur);

                convertView.setTag(holder);
            } else {
                holder = (ForecastViewHolder) convertView.getTag();
            }

            // These two visibilities are set on every bind, so a row starts from the same state
            // whether it is fresh or recycled.
            holder.blurView.setVisibility(android.view.View.GONE);
            holder.dateLabel.setVisibility(View.VISIBLE);

            // Hourly rows show the single-temperature layout and hide both the day label and the
            // min/max layout.
            if (this.listMode.equals(ForecastType.HOURLY)) {
                DataHour dr = (DataHour) hourItems.get(position);

                holder.dayLabel.setVisibility(View.GONE);
                holder.temperatureLayout.setVisibility(View.VISIBLE);
                holder.minMaxTemperatureLayout.setVisibility(View.GONE);

                // In the Fahrenheit path, dew point, wind chill and temperature are printed as
                // stored. Wind chill here comes from the hour's apparent temperature.
                if (useFahrenheit) {
                    holder.dewPointLabel.setText(context.getString(R.string.DewPoint) + ": " + String.valueOf(Math.round(dr.getDewPoint())));
                    holder.windChillLabel.setText(context.getText(R.string.details_weather_wind_chill) + " "
                            + String.valueOf(Math.round(dr.getApparentTemperature())));
                    holder.temperatureLabel.setText(String.valueOf(Math.round(dr.getTemperature())));
                    holder.typeLabel.setText("F");
                } else {
                    // The Celsius path converts before rounding. For example, a stored 68.0
                    // becomes 20.0 and prints "20".
                    holder.dewPointLabel.setText(context.getString(R.string.DewPoint) + ": "
                            + String.valueOf(Math.round(WeatherUtils.toCelsius(dr.getDewPoint()
                                    ))));
                    holder.windChillLabel
                            .setText(context.getText(R.string.details_weather_wind_chill) + " "
                                    + String.valueOf(Math.round(WeatherUtils.toCelsius(dr
                                    .getApparentTemperature()))));
                    holder.temperatureLabel.setText(String.valueOf(Math.round(WeatherUtils
                            .toCelsius(dr.getTemperature()))));
                    holder.typeLabel.setText("C");
                }

                if (useMetric) {
                    // "#.######" keeps up to six fraction digits and drops trailing zeros, so 1.25
                    // prints "1.25" and 2.0 prints "2".
                    DecimalFormat precFormat = new DecimalFormat("#.######");
                    holder.precipitationLabel.setText(context
                            .getString(R.string.details_weather_precipitation)
                            + " "
                            + precFormat.format(WeatherUtils.toMillimeters(dr
                            .getPrecipIntensity())) + " "
                            + context.getString(R.string.mm_str));
                    // Even when useMetric is on, the wind unit is chosen again by
                    // WeatherUtils.isMetric(context): m/s when that returns true, km/h otherwise.
                    if (WeatherUtils.isMetric(context)) {
                        holder.windSpeedLabel
                                .setText(context.getString(R.string.details_weather_wind_speed)
                                        + " "
                                        + Math.round(WeatherUtils.toMetersPerSecond(dr
                                        .getWindSpeed()))
                                        + " "
                                        + context.getString(R.string.distance_mpers));
                    } else {
                        holder.windSpeedLabel
                                .setText(context.getString(R.string.details_weather_wind_speed)
                                        + " "
                                        + Math.round(WeatherUtils
                                        .toKilometersPerHour(
                                                dr.getWindSpeed()))
                                        + " "
                                        + context.getString(R.string.distance_km));
                    }

                } else {
                    // The non-metric path prints precipitation intensity exactly as stored,
                    // without rounding or formatting, followed by " in". Wind speed is rounded to
                    // whole mi/h.
                    holder.precipitationLabel
                            .setText(context
                                    .getString(
                                            R.string.details_weather_precipitation)
                                    + " "
                                    + dr.getPrecipIntensity()
                                    + " in");
                    holder.windSpeedLabel
                            .setText(context.getString(R.string.details_weather_wind_speed) + " "
                                    + Math.round(dr.getWindSpeed()) + " mi/h");
                }

                // getTime() is multiplied by 1000L so the product is computed as a long. The
                // 12-hour branch removes every literal dot, so a marker written "p.m." becomes
                // "pm".
                if (!use12HourClock) {
                    holder.timeLabel.setText(DateUtils.formatTimeWithPattern(
                            dr.getTime() * 1000L, timeZoneOffset, "HH:mm"));
                } else {
                    holder.timeLabel.setText(DateUtils.formatTimeWithPattern(
                            dr.getTime() * 1000L, timeZoneOffset, "hh:mm a").replaceAll("\\.", ""));
                }


                // The date label uses DateUtils' localized form with the same zone offset.
                holder.dateLabel.setText(DateUtils.formatTimeLocalized(dr.getTime() * 1000L, timeZoneOffset, context));

                // Cloud cover and humidity are scaled from fractions to percent: 0.47 × 100 = 47,
                // which rounds to 47 and shows as "47 %".
                holder.cloudCoverLabel.setText(context.getText(R.string.lbl_cloud_cover) + " "
                        + Math.round(dr.getCloudCover() * 100.0) + " %");
                holder.humidityLabel.setText(context.getString(R.string.details_weather_humidity) + " "
                        + Math.round(dr.getHumidity() * 100.0) + " %");

                // When WeatherUtils.usesMmHg(context) is true, pressure goes through toMmHg and is
                // printed without rounding here. Otherwise it is rounded and labelled with the hPa
                // string.
                if (WeatherUtils.usesMmHg(context)) {
                    holder.pressureLabel.setText(
                            context.getString(R.string.details_weather_pressure) + " " +
                                    WeatherUtils.toMmHg(dr.getPressure()) + " " +
                                    context.getString(R.string.mmhg_str));
                } else {
                    holder.pressureLabel.setText(
                            context.getString(R.string.details_weather_pressure) + " " +
                                    Math.round(dr.getPressure()) + " " +
                                    context.getString(R.string.hpa_str));
                }

                holder.weatherIcon.setImageResource(WeatherUtils.getLargeIconRes(dr.getIcon()));
                holder.windDirectionLabel.setText(context.getString(R.string.details_weather_wind_direct) + " "
                        + WeatherUtils.getWindDirection(dr.getWindBearing(), context));
            }
            // This is a separate if rather than an else, so a listMode equal to neither constant
            // binds no item data.
            if (this.listMode.equals(ForecastType.DAILY)) {
                DataDay dr = (DataDay) dayItems.get(position);
                holder.dayLabel.setVisibility(View.VISIBLE);
                holder.temperatureLayout.setVisibility(View.GONE);
                holder.minMaxTemperatureLayout.setVisibility(View.VISIBLE);
                // Daily rows fill the min/max pair instead of the single temperature and never set
                // the unit label. Wind chill uses the day's maximum apparent temperature.
                if (useFahrenheit) {
                    holder.windChillLabel
                            .setText(context.getText(R.string.details_weather_wind_chill) + " "
                                    + String.valueOf(Math.round(dr.getApparentTemperatureMax())));
                    holder.dewPointLabel.setText(context.getString(R.string.DewPoint) + ": "
                            + String.valueOf(Math.round(dr.getDewPoint())));

                    holder.maxTemperatureLabel.setText(String.valueOf(Math.round(dr.getTemperatureMax())));
                    holder.minTemperatureLabel.setText(String.valueOf(Math.round(dr.getTemperatureMin())));

                } else {
                    holder.windChillLabel
                            .setText(context.getText(R.string.details_weather_wind_chill) + " "
                                    + String.valueOf(Math.round(WeatherUtils.toCelsius(dr
                                    .getApparentTemperatureMax()))));
                    holder.dewPointLabel.setText(context.getString(R.string.DewPoint) + ": "
                            + String.valueOf(Math.round(WeatherUtils
                            .toCelsius(dr.getDewPoint()))));

                    holder.maxTemperatureLabel.setText(String.valueOf(Math.round(WeatherUtils
                            .toCelsius(dr.getTemperatureMax()))));
                    holder.minTemperatureLabel.setText(String.valueOf(Math.round(WeatherUtils
                            .toCelsius(dr.getTemperatureMin()))));

                }

                // Precipitation and wind follow the same unit rules as the hourly branch.
                if (useMetric) {
                    DecimalFormat precFormat = new DecimalFormat("#.######");
                    holder.precipitationLabel.setText(context
                            .getString(R.string.details_weather_precipitation)
                            + " "
                            + precFormat.format(WeatherUtils.toMillimeters(dr
                            .getPrecipIntensity())) + " "
                            + context.getString(R.string.mm_str));
                    if (WeatherUtils.isMetric(context)) {
                        holder.windSpeedLabel
                                .setText(context.getString(R.string.details_weather_wind_speed)
                                        + " "
                                        + Math.round(WeatherUtils.toMetersPerSecond(dr
                                        .getWindSpeed()))
                                        + " "
                                        + context.getString(R.string.distance_mpers));
                    } else {
                        holder.windSpeedLabel
                                .setText(context.getString(R.string.details_weather_wind_speed)
                                        + " "
                                        + Math.round(WeatherUtils
                                        .toKilometersPerHour(
                                                dr.getWindSpeed()))
                                        + " "
                                        + context.getString(R.string.distance_km));
                    }

                } else {
                    holder.precipitationLabel
                            .setText(context
                                    .getString(
                                            R.string.details_weather_precipitation)
                                    + " "
                                    + dr.getPrecipIntensity()
                                    + " in");
                    holder.windSpeedLabel
                            .setText(context.getString(R.string.details_weather_wind_speed) + " "
                                    + Math.round(dr.getWindSpeed()) + " mi/h");
                }

                holder.cloudCoverLabel.setText(context.getText(R.string.lbl_cloud_cover) + " "
                        + Math.round(dr.getCloudCover() * 100.0) + " %");

                // Daily rows blank dayLabel even though it is made visible. The day name goes in
                // dateLabel, and timeLabel shows two-digit month and day as "MM/dd".
                String dayName = WeatherUtils.getDayName(dr.getTime(), dateFormat, context);
                holder.dayLabel.setText("");
                holder.dateLabel.setText(dayName);
                holder.timeLabel.setText(DateUtils.formatTimeWithPattern(dr.getTime() * 1000L, timeZoneOffset, "MM/dd"));

                holder.humidityLabel.setText(context.getString(R.string.details_weather_humidity) + " "
                        + Math.round(dr.getHumidity() * 100.0) + " %");

                // Pressure follows the same mmHg-or-hPa choice as the hourly branch.
                if (WeatherUtils.usesMmHg(context)) {
                    holder.pressureLabel.setText(
                            context.getString(R.string.details_weather_pressure) + " " +
                                    WeatherUtils.toMmHg(dr.getPressure()) + " " +
                                    context.getString(R.string.mmhg_str));
                } else {
                    holder.pressureLabel.setText(
                            context.getString(R.string.details_weather_pressure) + " " +
                                    Math.round(dr.getPressure()) + " " +
                                    context.getString(R.string.hpa_str));
                }

                // Only the min/max pair shows a temperature in daily rows, so the single
                // temperature text is hidden.
                holder.temperatureLabel.setVisibility(View.GONE);

                holder.weatherIcon.setImageResource(WeatherUtils.getLargeIconRes(dr.getIcon()));
                holder.windDirectionLabel.setText(context.getString(R.string.details_weather_wind_direct) + " "
                        + WeatherUtils.getWindDirection(dr.getWindBearing(), context));
            }

        }

        return convertView;
    }

    /**
     * Two view types give the list separate recycle pools, so a convertView of one type is never
     * handed to a row of the other.
     */
    public int getViewTypeCount() {
        return 2;
    }


    /**
     * Caches one inflated row's children. Forecast rows fill the labels, icon and layouts; ad rows
     * use only adContainer.
     */
    public class ForecastViewHolder {
        TextView timeLabel;

        TextView dateLabel;

        TextView humidityLabel;

        TextView precipitationLabel;

        TextView windSpeedLabel;

        TextView windChillLabel;

        TextView dewPointLabel;

        TextView cloudCoverLabel;

        TextView pressureLabel;

        ImageView weatherIcon;

        TextView typeLabel;

        TextView temperatureLabel;

        TextView dayLabel;

        TextView minTemperatureLabel;

        TextView maxTemperatureLabel;
        /**
         * temperatureLayout holds the single temperature shown by hourly rows;
         * minMaxTemperatureLayout holds the pair shown by daily rows.
         */
        LinearLayout temperatureLayout, minMaxTemperatureLayout;

        TextView windDirectionLabel;

        ViewGroup adContainer;
        View blurView;
    }
}
