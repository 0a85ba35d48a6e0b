/*
 * A 0–100 SeekBar that listens to itself: when the user lets go, a thumb at the very end fires the
 * unlock callback, and anywhere else snaps it back to 0.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The lock screen's slider: dragged to its end it unlocks; let go before, it slides back.
 */
public class UnlockBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface OnUnlockListener {
        void onUnlock();
    }

    private OnUnlockListener unlockListener;

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With a maximum of 100, progress reads as a percentage of the track.
        setMax(100);
        setOnSeekBarChangeListener(this);
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        unlockListener = listener;
    }

    public void reset() {
        setProgress(0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only the full end counts: for example, releasing at 99 fails the check and resets to 0.
        // With no listener set, a full drag leaves the thumb at 100.
        if (getProgress() >= getMax()) {
            if (unlockListener != null) unlockListener.onUnlock();
        } else {
            reset();
        }
    }
}
