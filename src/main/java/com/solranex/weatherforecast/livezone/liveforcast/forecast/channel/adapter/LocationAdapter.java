/*
 * Lists saved addresses in a RecyclerView and supports two ways to delete them. In normal mode,
 * each row shows a delete icon that removes that row by index. In edit mode, tapping rows toggles
 * them in a selection kept as formatted address strings, and a confirmed delete removes every
 * selected address. Both delete paths go through a confirmation dialog and then call
 * OnLocationActionListener.onDataChanged. Outside edit mode, row taps go to a
 * WeatherClickListener.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.Preference;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.location.Address;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.WeatherClickListener;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {

    private Context context;
    private WeatherClickListener weatherListener;
    private OnLocationActionListener dataListener;

    private boolean editMode = false;
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Holds formatted address strings, not positions. Two addresses with identical text are
     * highlighted and deleted together.
     */
    private List<String> selected = new ArrayList<>();

    public LocationAdapter(Context context, ArrayList<Address> addresses,
                           boolean editMode, WeatherClickListener weatherListener, OnLocationActionListener dataListener) {
        this.context = context;
        this.addresses = addresses;
        this.editMode = editMode;
        this.weatherListener = weatherListener;
        this.dataListener = dataListener;
    }

    public List<String> getSelected() {
        return selected;
    }

    /**
     * Keeps the given list itself. Later toggles and the clear in setEditMode change that list.
     */
    public void setSelected(List<String> selected) {
        this.selected = selected;
    }

    /**
     * Switching modes always drops the selection and rebinds every row, so no highlight survives
     * the switch.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        this.selected.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectionEmpty() {
        return this.selected.isEmpty();
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLocationViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final LocationViewHolder holder, final int position) {
        bindLocationViewHolder(holder, position);
    }

    public LocationViewHolder createLocationViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false);
        return new LocationViewHolder(itemView);
    }

    public void bindLocationViewHolder(final LocationViewHolder holder, final int position) {
        // The background is reset first because holders are recycled. Without this, a highlight
        // from a previously selected row would stay on an unrelated row.
        holder.container.setBackgroundColor(Color.parseColor("#00000000"));


        // The delete icon is hidden in edit mode, where deletion acts on the selection, and shown
        // otherwise.
        if (editMode) {
            holder.deleteIcon.setVisibility(View.GONE);
            if (selected.contains(addresses.get(position).getFormatted_address())) {
                holder.container.setBackgroundColor(Color.parseColor("#81BEF7"));
            }
        } else {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        }
        holder.addressText.setText(addresses.get(position).getFormatted_address());

        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // confirmDelete checks editMode again when the user confirms. The mode at that
                // moment decides whether this position or the selection is deleted.
                confirmDelete(position);
            }
        });
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    toggleSelection(addresses.get(position).getFormatted_address());
                } else {
                    // The weather listener is called without a null check, so it must be supplied
                    // when edit mode is off.
                    weatherListener.onItemClick(v, position, false);
                }

            }
        });
    }

    /**
     * A full rebind is used so that the tapped row's highlight updates, whatever its position.
     */
    private void toggleSelection(String address) {

        if (selected.contains(address)) {
            selected.remove(address);
        } else {
            selected.add(address);
        }
        notifyDataSetChanged();
    }

    /**
     * Cancel only dismisses the dialog. Nothing is removed until the positive button is pressed.
     */
    public void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_delete_address);
        builder.setMessage(R.string.dialog_msg_delete_address);

        builder.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (editMode) {
                    deleteSelected();
                } else {
                    deleteAt(position);
                }
            }
        });

        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    /**
     * Removes entries from storage by address text, but leaves this adapter's list untouched. The
     * onDataChanged receiver is responsible for reloading the list.
     */
    private void deleteSelected() {
      for (int i = 0; i < selected.size(); i++) {
          Preference.removeAddressInDB(context, selected.get(i));
      }
      selected.clear();
      dataListener.onDataChanged();
  }


    /**
     * The in-memory removal and the storage removal use the same index, so the list order must
     * match the stored order. The range change rebinds the rows that follow, so their click
     * handlers capture their new positions.
     */
    private void deleteAt(int position) {
        addresses.remove(position);
        Preference.removeDataBase(context, position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, addresses.size());
        dataListener.onDataChanged();
    }


    @Override
    public int getItemCount() {
        return addresses.size();
    }

    /**
     * Static, so holders keep no reference to the adapter. Its fields are private and are reached
     * only from the enclosing class.
     */
    public static class LocationViewHolder extends RecyclerView.ViewHolder {
        private TextView addressText;
        private ImageView deleteIcon;
        private LinearLayout container;

        public LocationViewHolder(View v) {
            super(v);
            addressText = (TextView) v.findViewById(R.id.tvInfoLocation);
            deleteIcon = (ImageView) v.findViewById(R.id.ivDelete);
            container = (LinearLayout) v.findViewById(R.id.ll_my_location);
        }


    }

    /**
     * Called after either delete path completes, so the host can reload addresses or refresh other
     * views.
     */
    public interface OnLocationActionListener {
        void onDataChanged();
    }
}
