/*
 * ViewPager whose swiping can be switched off at runtime, and which logs and swallows exceptions
 * from page changes and touch handling. setPagingEnabled sets the flag that both touch methods
 * read on every event. When the flag is false, when the pager has no child views, or when its
 * adapter reports zero pages, both methods return false, so the pager neither intercepts nor
 * consumes the gesture.
 */
package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.utility.DebugLog;

public class CustomViewPager extends ViewPager {

    /**
     * Starts true, so a pager inflated from XML swipes until setPagingEnabled(false) is called; it
     * is read on each touch event, so a change applies from the next event on.
     */
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public void setCurrentItem(int item) {
        try {
            super.setCurrentItem(item);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        try {
            super.setCurrentItem(item, smoothScroll);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            try {
                // A pager with no children, or an adapter with zero pages, returns false before
                // the ViewPager logic runs; a null adapter with children present still goes
                // through to super.
                if (getChildCount() == 0 || (getAdapter() != null && getAdapter().getCount() == 0)) {
                    return false;
                }
                return super.onTouchEvent(event);
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.pagingEnabled) {
            try {
                if (getChildCount() == 0 || (getAdapter() != null && getAdapter().getCount() == 0)) {
                    return false;
                }
                return super.onInterceptTouchEvent(event);
            } catch (Exception ignored) {
            }
        }
        return false;
    }
}
