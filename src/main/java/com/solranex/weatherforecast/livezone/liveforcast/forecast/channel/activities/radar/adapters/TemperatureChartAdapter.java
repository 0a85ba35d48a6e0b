/*
 * Shows a vertical temperature scale with one row per RadarModel, each row holding a low value, a
 * high value and a colored bar. Rows are created by inflateItemView and filled by bindTemperature,
 * which reads the unit from the shared AppSettings and uses the row's position in the list. In
 * Celsius mode the values stored in the models are printed as they are; in any other mode they are
 * converted and rounded first. The bar color depends only on the row index, not on the
 * temperatures.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.radar.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.AppSettings;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.radar.RadarModel;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.WeatherUtils;

import java.util.List;

public class TemperatureChartAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<RadarModel> radarModels;
    /**
     * Read on every bind, so a change to settings.temperature takes effect the next time rows are
     * rebound.
     */
    private AppSettings settings;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTemperature((ChartViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemView(parent, viewType);
    }

    public TemperatureChartAdapter(Context context, List<RadarModel> radarModels,
                                   AppSettings settings) {
        this.context = context;
        this.radarModels = radarModels;
        this.settings = settings;
    }

    public ChartViewHolder inflateItemView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chart, parent, false);

        return new ChartViewHolder(view);
    }

    public void bindTemperature(ChartViewHolder holder, int position) {

        // Only "C", in any case, prints the stored values directly; every other unit string takes
        // the converted path.
        if (settings.temperature.equalsIgnoreCase("C")) {
            holder.lowText.setText(radarModels.get(position).minTemperature + "");
            holder.highText.setText(radarModels.get(position).maxTemperature + "");
        } else {
            // The converted double is rounded to the nearest whole number before formatting; for
            // example 50.4 becomes 50 and 50.5 becomes 51.
            long low = Math.round(WeatherUtils.convertCelsiusToFahrenheit(
                    (double) radarModels.get(position).minTemperature));
            long high = Math.round(WeatherUtils.convertCelsiusToFahrenheit(
                    (double) radarModels.get(position).maxTemperature));
            holder.lowText.setText(WeatherUtils.formatTemperature(low));
            holder.highText.setText(WeatherUtils.formatTemperature(high));
        }

        // Each band of rows on the scale gets its own color
        if (position >= 0 && position < 3) {
            // Band ranges by position are 0–2, 3–5, 6–8, 9–11, 12–14, 15–17, then 18–19 (only two
            // rows), 20–22, 23–25 and 26–30. For example, position 19 gets color15 and position 20
            // gets color16.
            holder.barLayout.setBackgroundColor(context.getResources().getColor(R.color.temp_color3));
        } else if (position < 6) {
            holder.barLayout.setBackgroundColor(context.getResources().getColor(R.color.temp_color5));
        } else if (position < 9) {
            holder.barLayout.setBackgroundColor(context.getResources().getColor(R.color.temp_color7));
        } else if (position < 12) {
            holder.barLayout.setBackgroundColor(context.getResources().getColor(R.color.temp_color9));
        } else if (position < 15) {
            holder.barLayout.setBackgroundColor(context.getResources().getColor(R.color.color11));
        } else if (position < 18) {
            holder.barLayout.setBackgroundColor(context.getResources().getColor(R.color.color13));
        } else if (position < 20) {
            holder.barLayout.setBackgroundColor(context.getResources().getColor(R.color.color15));
        }  else if (position < 23) {
            holder.barLayout.setBackgroundColor(context.getResources().getColor(R.color.color16));
        } else if (position < 26) {
            holder.barLayout.setBackgroundColor(context.getResources().getColor(R.color.color17));
        } else if (position <= 30) {
            // Positions above 30 match no branch, so this method sets no background color for
            // them.
            holder.barLayout.setBackgroundColor(context.getResources().getColor(R.color.color18));
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the list passed to the constructor, so the scale has exactly as
        // many rows as there are models.
        return radarModels.size();
    }

    public class ChartViewHolder extends RecyclerView.ViewHolder {
        TextView lowText;
        TextView highText;
        LinearLayout barLayout;

        public ChartViewHolder(View view) {
            super(view);
            lowText = (TextView) view.findViewById(R.id.tv_temperature_chart_left);
            highText = (TextView) view.findViewById(R.id.tv_temperature_chart_right);
            barLayout = (LinearLayout) view.findViewById(R.id.ll_temperature_chart);
        }
    }
}
