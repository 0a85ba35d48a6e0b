/*
 * Starts an endless zoom on the image each time the view is attached to a window.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather.kenburnsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * A background image that slowly zooms in and out while it is shown.
 */
public class KenBurnsView extends ImageView {

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Scales from 100% to 115% on both axes, pivoting on the view's own centre so the image
        // grows evenly from the middle.
        ScaleAnimation zoom = new ScaleAnimation(1f, 1.15f, 1f, 1.15f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        zoom.setDuration(20000);
        // Reverse mode with infinite repeats gives 20 seconds in and 20 seconds out, a 40-second
        // cycle that never ends.
        zoom.setRepeatMode(Animation.REVERSE);
        zoom.setRepeatCount(Animation.INFINITE);
        startAnimation(zoom);
    }
}
