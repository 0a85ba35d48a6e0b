/*
 * Shows one RecyclerView cell per DataDay, with a short weekday name and a weather icon. A tap on
 * the cell is reported to an optional WeatherClickListener with the cell's index. The weekday is
 * formatted from the day's timestamp in the time zone given at construction. The adapter keeps the
 * caller's list and only reads it.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.DataDay;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.WeatherClickListener;

import java.util.ArrayList;

public class DailyAdapter extends RecyclerView.Adapter<DailyAdapter.DailyViewHolder> {

    private Context context;
    private ArrayList<DataDay> days;
    /**
     * Zone id passed to WeatherUtils.formatTime, so each weekday is computed in the forecast
     * location's zone rather than the device's.
     */
    private String timeZone;
    private WeatherClickListener listener;

    public DailyAdapter(Context context, ArrayList<DataDay> days, String timeZone, WeatherClickListener listener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.listener = listener;
    }

    @Override
    public DailyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDailyViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(DailyViewHolder holder, int position) {
        bindDay(holder, position);
    }

    public DailyViewHolder createDailyViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_daily, parent, false);
        return new DailyViewHolder(view);
    }

    /**
     * getTime is multiplied by 1000L to get milliseconds in long arithmetic. For example,
     * 1,500,000,000 seconds becomes 1,500,000,000,000 ms, which is beyond the int range. "EEE" is
     * the short weekday pattern in Java date formats.
     */
    public void bindDay(DailyViewHolder holder, final int position) {
        DataDay day = days.get(position);
        String dayOfWeek = WeatherUtils.formatTime(day.getTime() * 1000L, timeZone, "EEE");

        holder.dayName.setText(dayOfWeek);
        holder.icon.setImageResource(WeatherUtils.getIconResource(day.getIcon()));
        // The click handler captures the position from this bind. After the list changes, the
        // adapter must be notified so the cells rebind and report current indices.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes taps do nothing. This adapter always passes false as the
                // third argument.
                if (listener != null) listener.onItemClick(v, position, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    /**
     * The view lookups happen once per inflated view, so binding only sets text, the icon and the
     * click handler.
     */
    public class DailyViewHolder extends RecyclerView.ViewHolder {

        public TextView dayName;
        public ImageView icon;
        public RelativeLayout container;

        public DailyViewHolder(View itemView) {
            super(itemView);

            dayName = (TextView) itemView.findViewById(R.id.tv_day_of_week);
            icon = (ImageView) itemView.findViewById(R.id.iv_summary);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_day_of_week);
        }
    }

}
