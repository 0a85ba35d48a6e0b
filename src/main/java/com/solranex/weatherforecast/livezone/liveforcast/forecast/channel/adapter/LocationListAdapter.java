/*
 * Supplies a ListView with one row per address, showing its formatted text. A tap on a row is
 * reported to a WeatherClickListener with that row's position. Rows are recycled by the ListView.
 * A LocationItemHolder stored in each row's tag saves the views found when the row was first
 * inflated.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Address;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.WeatherClickListener;

import java.util.ArrayList;

public class LocationListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Address> addresses;
    private WeatherClickListener listener;

    public LocationListAdapter(Context context, ArrayList<Address> addresses, WeatherClickListener listener) {
        this.context = context;
        this.addresses = addresses;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LocationItemHolder holder;
        // A recycled row already carries its holder in the tag, so findViewById runs only for
        // newly inflated rows.
        if (convertView == null) {
            holder = new LocationItemHolder();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the ListView supplies the row's layout params,
            // and any set on the layout's root element are ignored.
            convertView = inflater.inflate(R.layout.item_search_location, null);

            holder.addressText = (TextView) convertView.findViewById(R.id.tv_info_location_search);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_search);
            convertView.setTag(holder);
        } else {
            holder = (LocationItemHolder) convertView.getTag();
        }

        Address address = addresses.get(position);

        holder.addressText.setText(address.getFormatted_address());

        // The handler is replaced on every call, so a recycled row reports its new position. The
        // listener is not null-checked and must be supplied.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, position, false);
            }
        });

        return convertView;
    }

    /**
     * Plain cache of the two looked-up views, attached to each row through setTag.
     */
    public class LocationItemHolder {
        TextView addressText;
        LinearLayout itemLayout;
    }

}
