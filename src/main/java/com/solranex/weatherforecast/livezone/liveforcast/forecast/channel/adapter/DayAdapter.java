/*
 * Renders each forecast day as a row with a day label, an icon, and max and min temperatures. The
 * temperatures come either straight from DataDay or through WeatherUtils.convertTemperature,
 * depending on swapTemps. Single-digit non-negative values are padded to two digits. Two separate
 * optional handlers receive taps: the row container goes to a ClickHandler, and the day label goes
 * to a WeatherClickListener with the row's position. When the WeatherClickListener is present, the
 * label is underlined.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.DataDay;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.ClickHandler;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.WeatherClickListener;

import java.util.ArrayList;

public class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayViewHolder> {
    protected Context context;
    private ArrayList<DataDay> days;
    private String timeZone;
    /**
     * When true, the raw DataDay temperatures are shown. When false, each one is passed through
     * WeatherUtils.convertTemperature before rounding.
     */
    private boolean swapTemps;
    private ClickHandler dayListener;
    private WeatherClickListener weatherListener;

    public DayAdapter(Context context, ArrayList<DataDay> days, String timeZone, boolean swapTemps, ClickHandler dayListener, WeatherClickListener weatherListener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.swapTemps = swapTemps;
        this.dayListener = dayListener;
        this.weatherListener = weatherListener;
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDayViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        bindDay(holder, position);
    }

    public DayViewHolder createDayViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false);
        return new DayViewHolder(v);
    }

    public void bindDay(DayViewHolder holder, final int position) {
        DataDay day = days.get(position);
        // Unlike DailyAdapter, the timestamp goes to getDayLabel as stored, without multiplying it
        // to milliseconds.
        String dayOfWeek = WeatherUtils.getDayLabel(day.getTime(), timeZone, context);

        // The label is underlined only when a WeatherClickListener exists. That is the same
        // condition under which tapping the label does anything.
        if (weatherListener != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24 and later fromHtml takes flags; the legacy mode matches older versions.
                holder.dayLabel.setText(Html.fromHtml("<u>" + dayOfWeek + "</u>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.dayLabel.setText(Html.fromHtml("<u>" + dayOfWeek + "</u>"));
            }
        } else {
            holder.dayLabel.setText(dayOfWeek);

        }
        holder.icon.setImageResource(WeatherUtils.getIconResource(day.getIcon()));

        // The f values are the padding test for the swapTemps branch. The c values are the test
        // for the converted branch. Each test uses the same rounded number that is displayed.
        long fMax = Math.round(day.getTemperatureMax());
        long fMin = Math.round(day.getTemperatureMin());

        long cMax = Math.round(WeatherUtils.convertTemperature(day.getTemperatureMax()));
        long cMin = Math.round(WeatherUtils.convertTemperature(day.getTemperatureMin()));

        // Padding applies only to rounded values from 0 to 9. For example, 7.4 shows "07", 9.6
        // rounds to 10 and shows "10", and -3.2 shows "-3".
        if (swapTemps) {
            if (fMin < 10 && fMin >= 0) {
                holder.minTemp.setText("0" + Math.round(day.getTemperatureMin()));
            } else {
                holder.minTemp.setText(Math.round(day.getTemperatureMin()) + "");
            }
            if (fMax < 10 && fMax >= 0) {
                holder.maxTemp.setText("0" + Math.round(day.getTemperatureMax()));
            } else {
                holder.maxTemp.setText(Math.round(day.getTemperatureMax()) + "");
            }
        } else {
            if (cMax < 10 && cMax >= 0) {
                holder.maxTemp.setText("0" + Math.round(WeatherUtils.convertTemperature(day.getTemperatureMax())));
            } else {
                holder.maxTemp.setText(Math.round(WeatherUtils.convertTemperature(day.getTemperatureMax())) + "");
            }
            if (cMin < 10 && cMin >= 0) {
                holder.minTemp.setText("0" + Math.round(WeatherUtils.convertTemperature(day.getTemperatureMin())));
            } else {
                holder.minTemp.setText(Math.round(WeatherUtils.convertTemperature(day.getTemperatureMin())) + "");
            }
        }

        // The container handler receives no position and always passes false. Only the label
        // handler tells its listener which row was tapped.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dayListener != null) dayListener.handleClick(v, false);
            }
        });

        // The position is captured at bind time, so the adapter must be notified after list
        // changes for taps to report current indices.
        holder.dayLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weatherListener != null) weatherListener.onItemClick(v, position, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    /**
     * All five views are looked up once in the constructor, so rebinding a recycled holder touches
     * only their contents.
     */
    public class DayViewHolder extends RecyclerView.ViewHolder {
        public TextView dayLabel;
        public TextView minTemp;
        public TextView maxTemp;
        public ImageView icon;
        public RelativeLayout container;

        public DayViewHolder(View itemView) {
            super(itemView);
            dayLabel = (TextView) itemView.findViewById(R.id.tvDayItem);
            minTemp = (TextView) itemView.findViewById(R.id.tvMinTemperature);
            maxTemp = (TextView) itemView.findViewById(R.id.tvMaxTemperature);
            icon = (ImageView) itemView.findViewById(R.id.ivIconDay);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_day);
        }
    }
}
