/*
 * Drives a RecyclerView strip of hourly cells, each showing an icon, a rounded temperature and a
 * time for one DataHour. onCreateViewHolder and onBindViewHolder only delegate to inflateHolder
 * and bindHolder. Binding reads the hour at the position, converts the temperature unless
 * useFahrenheit is set, and formats the time with the stored zone offset and clock style. It then
 * attaches new click and touch listeners to the cell's container.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.weather.DataHour;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.DateUtils;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.ClickHandler;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.ItemTouchListener;

import java.util.ArrayList;

public class HourlyAdapter extends RecyclerView.Adapter<HourlyAdapter.HourlyViewHolder> {

    private boolean use12HourClock;

    private boolean useFahrenheit;

    protected Context context;

    private ArrayList<DataHour> hours;

    private int timeZoneOffset = 0;

    private ItemTouchListener itemTouchListener;

    private ClickHandler itemClickListener;

    /**
     * hourList is stored as given, so the adapter reads whatever that list holds at bind time.
     */
    public HourlyAdapter(Context context, ArrayList<DataHour> hourList, int timeZoneOffset,
                         boolean useFahrenheit /*for temperature*/, boolean use12HourClock, ClickHandler clickListener, ItemTouchListener itemListener) {
        this.context = context;
        this.timeZoneOffset = timeZoneOffset;
        this.hours = hourList;
        this.use12HourClock = use12HourClock;
        this.useFahrenheit = useFahrenheit;
        this.itemClickListener = clickListener;
        this.itemTouchListener = itemListener;
    }

    /**
     * The int RecyclerView passes here is the view type. inflateHolder ignores it because every
     * cell uses the same layout.
     */
    @Override
    public HourlyViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return inflateHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(HourlyViewHolder holder, final int position) {
        bindHolder((HourlyViewHolder) holder, position);
    }

    public HourlyViewHolder inflateHolder(ViewGroup parent, int position) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hour_view, parent, false);
        return new HourlyViewHolder(v);
    }

    public void bindHolder(HourlyViewHolder holder, final int position) {

        DataHour hour = hours.get(position);
        holder.iconView.setImageResource(WeatherUtils.getSmallIconRes(hour.getIcon()));

        // Temperature is printed as stored when useFahrenheit is true; otherwise it is passed
        // through WeatherUtils.toCelsius and then rounded.
        if (useFahrenheit) {
            holder.temperatureText.setText(String.valueOf(Math.round(hour.getTemperature())));
        } else {
            holder.temperatureText.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(hour.getTemperature()))));
        }


        // The L in 1000L keeps the product long. In 12-hour mode every dot is removed, so "p.m."
        // becomes "pm".
        if (!use12HourClock) {
            holder.timeText.setText(DateUtils.formatTimeWithPattern(
                    hour.getTime() * 1000L, timeZoneOffset, "HH:mm"));
        } else {
            holder.timeText.setText(DateUtils.formatTimeWithPattern(
                    hour.getTime() * 1000L, timeZoneOffset, "hh:mm a").replaceAll("\\.", ""));
        }

        // Listeners are replaced on every bind, so a recycled cell does not keep its earlier
        // item's handlers. The click passes only the view and false, not the position.
        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.handleClick(v, false);
                }
            }
        });


        // The touch callback reports the position captured at this bind. It returns false, leaving
        // the event unconsumed so the container still handles it as a click.
        holder.container.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                itemTouchListener.onItemTouch(v, position);
                return false;
            }
        });

    }

    @Override
    public int getItemCount() {
        return hours.size();
    }


    /**
     * Holds the three views that bindHolder fills and the container that receives the listeners.
     */
    public class HourlyViewHolder extends RecyclerView.ViewHolder {

        public TextView timeText;

        public TextView temperatureText;

        public ImageView iconView;

        private LinearLayout container;

        public HourlyViewHolder(View itemView) {
            super(itemView);


            this.timeText = (TextView) itemView.findViewById(R.id.tvHourItem);
            this.temperatureText = (TextView) itemView.findViewById(R.id.tvTemperature);
            this.iconView = (ImageView) itemView.findViewById(R.id.ivIconHourly);
            this.container = (LinearLayout) itemView.findViewById(R.id.ll_hour);

        }
    }
}
