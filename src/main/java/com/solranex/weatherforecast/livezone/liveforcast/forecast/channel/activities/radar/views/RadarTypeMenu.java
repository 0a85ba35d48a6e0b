/*
 * Shows the available radar types in a two-column grid and keeps the chosen type in preferences.
 * setup inflates the menu layout, loads the types and the stored selection, and then builds the
 * RadarTypeAdapter with this menu as its listener. loadRadarTypes must run before setupView
 * because the adapter takes types and selectedType when it is constructed. A row click comes back
 * through onRadarTypeSelected, which, when the network is available, saves the type, restyles the
 * grid and forwards the choice to the callback given to the constructor.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.radar.views;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.radar.adapters.RadarTypeAdapter;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.base.BaseLayout;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.database.PreferenceHelper;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.radar.RadarType;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.radar.RadarTypeRepository;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class RadarTypeMenu extends BaseLayout implements RadarTypeListener {
    private RecyclerView typeList;
    private RadarTypeAdapter typeAdapter;
    /**
     * The same list instance is passed to the adapter, so loadRadarTypes refills it in place
     * rather than replacing it.
     */
    private List<RadarType> types = new ArrayList<>();
    private View rootView;
    private String selectedType = "";
    private Context context;
    private com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.radar.RadarTypeCallback parentView;

    public RadarTypeMenu(Context context, com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.radar.RadarTypeCallback listener) {
        super(context);

        this.parentView = listener;
        this.context = context;
        setup();
    }

    public void setup() {
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(rootView);
        loadRadarTypes();
        setupView();
    }

    private void loadRadarTypes() {
        types.clear();
        types.addAll(RadarTypeRepository.getRadarTypes(context));
        selectedType = PreferenceHelper.getRadarType(context);
        // With no stored choice, the first type becomes the default and is saved, so later
        // sessions start from it; this requires the repository to return at least one type.
        if (selectedType.isEmpty()) {
            selectedType = types.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }

    @Override
    protected void setupView() {
        typeAdapter = new RadarTypeAdapter(context, types, this, selectedType);
        typeList = (RecyclerView) rootView.findViewById(R.id.rv_drop_menu);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        typeList.setLayoutManager(layoutManager);
        typeList.setItemAnimator(new DefaultItemAnimator());
        typeList.setAdapter(typeAdapter);
    }

    @Override
    public void onRadarTypeSelected(RadarType type) {
        // When offline the choice is rejected: nothing is saved, the grid keeps its current
        // highlight and the callback is not told.
        if (!UtilsLib.isNetworkConnect(context)){
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }

        this.selectedType = type.type;
        PreferenceHelper.setRadarType(context, selectedType);
        typeAdapter.setSelectedType(selectedType);
        parentView.onRadarTypeSelected(type);
    }
}
