/*
 * Binds a RecyclerView row of hourly cells that show only a small icon and a time for each
 * DataHour. The isCompact flag switches both the time label's width and its time pattern. Creation
 * and binding delegate to inflateHolder and bindHolder. Binding also attaches new click and touch
 * listeners to each cell's container: the click handler gets the view and false, and the touch
 * listener gets the view and position.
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
import com.utility.UtilsLib;

import java.util.ArrayList;

public class HourlyListAdapter extends RecyclerView.Adapter<HourlyListAdapter.HourlyListViewHolder> {

    /**
     * False gives a 24-hour time in a 50 dp-wide label; true gives a lowercase 12-hour time in a
     * 70 dp-wide label.
     */
    private boolean isCompact;

    protected Context context;

    private ArrayList<DataHour> hours;

    private int timeZoneOffset = 0;

    public int defaultWidth = 0;

    private ClickHandler itemClickListener;

    private ItemTouchListener itemTouchListener;

    private boolean container;

    /**
     * hourList is stored as given, not copied.
     */
    public HourlyListAdapter(Context context, ArrayList<DataHour> hourList, int timeZoneOffset,
                             boolean container, boolean compact, ClickHandler clickListener, ItemTouchListener itemListener) {
        this.context = context;
        this.timeZoneOffset = timeZoneOffset;
        this.hours = hourList;
        this.isCompact = compact;
        this.container = container;
        this.itemClickListener = clickListener;
        this.itemTouchListener = itemListener;
    }

    /**
     * RecyclerView passes the view type in this int. It is unused because every cell inflates
     * item_hourly.
     */
    @Override
    public HourlyListViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return inflateHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(HourlyListViewHolder holder, final int position) {
        bindHolder((HourlyListViewHolder) holder, position);
    }

    public HourlyListViewHolder inflateHolder(ViewGroup parent, int position) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hourly, parent, false);
        return new HourlyListViewHolder(v);
    }

    public void bindHolder(HourlyListViewHolder holder, final int position) {
        DataHour hour = hours.get(position);
        holder.iconView.setImageResource(WeatherUtils.getSmallIconRes(hour.getIcon()));
        // The time label's existing LayoutParams are edited in place. Both branches set the width,
        // so a recycled cell never keeps the width from the other mode.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.timeText.getLayoutParams();
        if (!isCompact) {

            // Non-compact cells get width 50 passed through UtilsLib.convertDPtoPixel and a
            // 24-hour "HH:mm" time.
            params.width =  UtilsLib.convertDPtoPixel(context, 50);
            holder.timeText.setText(DateUtils.formatTimeWithPattern(
                    hour.getTime() * 1000L, timeZoneOffset, "HH:mm"));

        } else {
            // Compact cells get width 70 and a 12-hour time that is lowercased and stripped of
            // dots. For example, "09:30 P.M." becomes "09:30 pm".
            params.width = UtilsLib.convertDPtoPixel(context, 70);
            holder.timeText.setText(DateUtils.formatTimeWithPattern(
                    hour.getTime() * 1000L, timeZoneOffset, "hh:mm a").toLowerCase().replaceAll("\\.", ""));
        }
        // Setting the params back on the view applies the changed width on its next layout.
        holder.timeText.setLayoutParams(params);


        // The click is forwarded only when a handler was supplied, and it carries the view and
        // false rather than the position.
        holder.container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.handleClick(v, false);
                }
            }
        });
        // Reports the position captured at this bind. Returning false leaves the touch unconsumed,
        // so the container can still register the click.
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
     * Caches the time label, icon and listener container found in one inflated cell.
     */
    public class HourlyListViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public ImageView iconView;

        private LinearLayout container;

        public HourlyListViewHolder(View itemView) {
            super(itemView);

            this.timeText = (TextView) itemView.findViewById(R.id.tvHourItem);
            this.iconView = (ImageView) itemView.findViewById(R.id.ivIconHourly);
            this.container = (LinearLayout) itemView.findViewById(R.id.ll_hour);

        }
    }
}
