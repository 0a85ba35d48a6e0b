/*
 * Fills a RecyclerView with one row per RadarType, each showing a title and an icon, and
 * highlights the row whose type string matches the current selection. onCreateViewHolder and
 * onBindViewHolder hand off to inflateItemView and bindViewHolder, which build a TypeViewHolder
 * and style it as active or inactive. A click on a row passes its RadarType to the
 * RadarTypeListener. In RadarTypeMenu that listener then calls setSelectedType, which stores the
 * new selection and redraws every row so that only the matching one looks active.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.radar.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.radar.views.RadarTypeListener;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.radar.RadarType;

import java.util.List;

public class RadarTypeAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<RadarType> types;
    private RadarTypeListener listener;
    /**
     * Type string of the highlighted row, compared case-insensitively; if it matches no row's
     * type, or is null, every row is drawn inactive.
     */
    private String selectedType;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns TypeViewHolder instances.
        bindViewHolder((TypeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemView(parent, viewType);
    }

    public RadarTypeAdapter(Context context, List<RadarType> types, RadarTypeListener listener,
                            String selectedType) {
        this.context = context;
        this.types = types;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
        // A full rebind is needed because both the previously active row and the newly active row
        // must change style.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public TypeViewHolder inflateItemView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_menu_drop, parent, false);

        return new TypeViewHolder(view);
    }

    public void bindViewHolder(TypeViewHolder holder, int position) {
        final RadarType type = types.get(position);
        holder.titleText.setText(type.title);
        // Both branches set the icon, background and text color, so a recycled holder never keeps
        // the previous row's style. Example: with selectedType "rain", a type "RAIN" matches and
        // gets iconActive, the active background and black text.
        if (type.type.equalsIgnoreCase(selectedType)) {
            holder.iconView.setImageResource(type.iconActive);
            holder.itemBackground.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.iconView.setImageResource(type.icon);
            holder.itemBackground.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.titleText.setTextColor(context.getResources().getColor(R.color.white));
        }
        // A new listener is attached on every bind and captures the final type, so a recycled
        // holder reports the item it currently shows.
        holder.itemBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRadarTypeSelected(type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    public class TypeViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        ImageView iconView;
        ViewGroup itemBackground;

        public TypeViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.tv_type_map_radar);
            iconView = (ImageView) view.findViewById(R.id.iv_type_map_radar);
            itemBackground = (ViewGroup) view.findViewById(R.id.view_type_radar_item);
        }
    }
}
