package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.widgets;

import com.solranex.weatherforecast.livezone.liveforcast.R;
import com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.service.WidgetService;

/**
 * App widget provider for the standard weather widget: the transparent widget's behaviour on an
 * opaque layout, refreshed by WidgetService.
 */
public class WidgetProvider extends WidgetProviderTrans {

    @Override
    protected int getLayout() {
        return R.layout.view_widget;
    }

    @Override
    protected Class<?> getService() {
        return WidgetService.class;
    }
}
