/*
 * Builds a collapsible panel holding a temperature color scale and a unit label, inflated from its
 * own layout and added as a child of this BaseLayout. The constructor stores the context, the
 * callback and the AppSettings before calling setup, which inflates the layout and then runs
 * setupView; that order matters because setupView needs rootView. setupView loads models from
 * RadarModelRepository into a TemperatureChartAdapter and sets the label from the unit. Clicks on
 * the toggle button flip an expanded flag that swaps the icon and shows or hides the content with
 * a slide animation.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.radar.views;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.radar.RadarTypeCallback;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.activities.radar.adapters.TemperatureChartAdapter;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.base.BaseLayout;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.AppSettings;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.models.radar.RadarModel;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.util.radar.RadarModelRepository;

import java.util.ArrayList;
import java.util.List;

public class TemperatureRadarPanel extends BaseLayout implements View.OnClickListener {
    private View rootView;
    private RecyclerView chartList;
    private TemperatureChartAdapter chartAdapter;
    private LinearLayout contentLayout;
    private Context context;

    private ImageView toggleIcon;
    private TextView unitLabel;
    private FrameLayout toggleButton;

    private Animation slideUpAnimation;
    private Animation slideDownAnimation;

    private List<RadarModel> radarModels = new ArrayList<>();
    /**
     * Starts false, so the first toggle click takes the branch that makes the content invisible.
     */
    private boolean expanded = false;
    private RadarTypeCallback parentView;
    private AppSettings settings;

    public TemperatureRadarPanel(Context context, RadarTypeCallback listener,
                                 AppSettings settings) {
        super(context);

        this.context = context;
        this.parentView = listener;
        this.settings = settings;
        setup();
    }

    public void setup() {
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_temperature_radar, null);
        addView(rootView);
        setupView();
    }

    @Override
    protected void setupView() {
        radarModels.clear();
        // The field is replaced by the repository's list, so the adapter built below holds that
        // list rather than the field's original ArrayList.
        radarModels = RadarModelRepository.getRadarModels();
        toggleIcon = (ImageView) rootView.findViewById(R.id.iv_menu_chart_radar);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.view_temperature_radar);
        toggleButton = (FrameLayout) rootView.findViewById(R.id.btn_menu_chart_radar);
        chartList = (RecyclerView) rootView.findViewById(R.id.rv_temperature_radar);
        unitLabel = (TextView) rootView.findViewById(R.id.tv_type_temperate_radar);

        chartAdapter = new TemperatureChartAdapter(context, radarModels,settings);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        chartList.setLayoutManager(layoutManager);
        chartList.setItemAnimator(new DefaultItemAnimator());
        chartList.setAdapter(chartAdapter);
        chartAdapter.notifyDataSetChanged();

        toggleButton.setOnClickListener(this);

        // Only "F", in any case, gives the Fahrenheit label; any other value shows Celsius.
        if (settings.temperature.equalsIgnoreCase("F")) {
            unitLabel.setText("° F");
        } else {
            unitLabel.setText("° C");
        }

    }

    @Override
    public void onClick(View v) {
        // setupView registers this listener only on the toggle button; the default branch ignores
        // any other id.
        switch (v.getId()) {
            case R.id.btn_menu_chart_radar:
                // Both animations are reloaded on each click, so every toggle gets fresh Animation
                // objects.
                slideUpAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up);
                slideDownAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down);

                expanded = !expanded;
                if (expanded) {
                    toggleIcon.setImageResource(R.drawable.ic_button_widen);
                    contentLayout.setAnimation(slideUpAnimation);
                    // INVISIBLE hides the content but keeps its space in the layout, unlike GONE.
                    contentLayout.setVisibility(View.INVISIBLE);
                } else {
                    toggleIcon.setImageResource(R.drawable.ic_button_compact);
                    contentLayout.setAnimation(slideDownAnimation);
                    contentLayout.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }
}
