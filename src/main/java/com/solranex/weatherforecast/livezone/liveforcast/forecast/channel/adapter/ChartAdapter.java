/*
 * Turns a list of BarChartItem objects into a RecyclerView row of bar columns. Each row shows a
 * minimum and a maximum temperature and an image whose height is scaled to progress/progressMax of
 * 165 dp. The framework's create and bind callbacks forward to public methods, which other code
 * may also call directly. The adapter holds the caller's list and never calls any notify method
 * itself.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.BarChartItem;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class ChartAdapter extends RecyclerView.Adapter<ChartAdapter.ChartViewHolder> {

    private Context context;
    /**
     * This is the caller's list itself, not a copy. getItemCount reads its current size, so anyone
     * who changes the list must notify the adapter.
     */
    private List<BarChartItem> items;

    public ChartAdapter(Context context, List<BarChartItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChartViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ChartViewHolder holder, int position) {
        bindChartItem(holder, position);
    }

    public ChartViewHolder createChartViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chart_daily, parent, false);
        return new ChartViewHolder(view);
    }

    public void bindChartItem(ChartViewHolder holder, int position) {
        StringBuilder sbMin = new StringBuilder();
        StringBuilder sbMax = new StringBuilder();
        sbMin.append(" ").append(items.get(position).min);
        sbMax.append(" ").append(items.get(position).max);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sbMin.append("\u1D52");
            sbMax.append("\u1D52");
        }
        holder.minTemp.setText(sbMin.toString().trim());
        holder.maxTemp.setText(sbMax.toString().trim());
        // The bar height is set on every bind, so a recycled holder always gets this item's height
        // unless setBarHeight fails.
        setBarHeight(holder.icon, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ChartViewHolder extends RecyclerView.ViewHolder {
        public TextView minTemp;
        public TextView maxTemp;
        public ImageView icon;

        public ChartViewHolder(View itemView) {
            super(itemView);
            maxTemp = (TextView) itemView.findViewById(R.id.tv_temp_max);
            minTemp = (TextView) itemView.findViewById(R.id.tv_temp_min);
            icon = (ImageView) itemView.findViewById(R.id.iv_chart_item_daily);
        }
    }

    /**
     * The cast needs the view's parent to be a LinearLayout. For example, at a density of 2, 165
     * dp is 330 px; progress 40 of 80 gives 330*40/80 = 165 px.
     */
    private void setBarHeight(View v, BarChartItem item) {
        try {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
            int maxHeight = UtilsLib.convertDPtoPixel(context, 165);
            // The multiply comes before the integer division, so a full bar reaches the maximum. A
            // progressMax of 0 throws and is caught below.
            params.height = maxHeight * item.progress / item.progressMax;
            v.setLayoutParams(params);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

}
