/*
 * Stand-in for AndroidSwipeLayout (com.daimajia.swipe, not served by any registry here), as the
 * lock screen uses it: the surface child follows a horizontal drag towards the enabled edge and,
 * released past half the width, opens; otherwise it snaps back. Listeners hear start-open (a),
 * open (b), start-close (c), close (d), every move (onUpdate) and the release.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode {LayDown, PullOut}

    public enum DragEdge {Left, Top, Right, Bottom}

    public interface SwipeListener {
        void a(SwipeLayout layout);

        void b(SwipeLayout layout);

        void c(SwipeLayout layout);

        void d(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xVelocity, float yVelocity);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private DragEdge dragEdge = DragEdge.Left;
    private View dragView;
    private boolean leftEnabled = true, rightEnabled = true;
    private float downX, downY;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Ignores the mode in this stub, unlike the library, where it sets how the bottom view is laid
     * out during a drag.
     */
    public void setShowMode(ShowMode mode) {
    }

    public void addDrag(DragEdge edge, View child) {
        // Keeps only the last edge and view given, unlike the library, which can register a view
        // for each edge.
        dragEdge = edge;
        dragView = child;
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        leftEnabled = enabled;
    }

    public void setRightSwipeEnabled(boolean enabled) {
        rightEnabled = enabled;
    }

    /**
     * Top and bottom swipes are ignored here, so only left and right drags move the surface.
     */
    public void setTopSwipeEnabled(boolean enabled) {
    }

    public void setBottomSwipeEnabled(boolean enabled) {
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    /** The child dragged: the last child that is not the view behind it. */
    private View getSurfaceView() {
        for (int n = getChildCount() - 1; n >= 0; n--) {
            if (getChildAt(n) != dragView) return getChildAt(n);
        }
        return null;
    }

    /** The drag offset allowed for this move: towards the enabled edge only. */
    private int allowedOffset(float dx) {
        if (dragEdge == DragEdge.Left && leftEnabled) return (int) Math.max(0, dx);
        if (dragEdge == DragEdge.Right && rightEnabled) return (int) Math.min(0, dx);
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)
                        && allowedOffset(dx) != 0) {
                    startDrag();
                }
                break;
        }
        return dragging;
    }

    private void startDrag() {
        dragging = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        for (SwipeListener listener : new ArrayList<>(listeners)) listener.a(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View surface = getSurfaceView();
        if (surface == null) return false;
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && allowedOffset(dx) != 0) startDrag();
                if (dragging) {
                    int offset = allowedOffset(dx);
                    surface.setTranslationX(offset);
                    for (SwipeListener listener : new ArrayList<>(listeners)) listener.onUpdate(this, offset, 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) release(surface, allowedOffset(dx));
                dragging = false;
                return true;
        }
        return false;
    }

    private void release(View surface, int offset) {
        // Reports zero velocities in this stub, where the library passes the measured release
        // speed.
        for (SwipeListener listener : new ArrayList<>(listeners)) listener.onHandRelease(this, 0, 0);
        if (Math.abs(offset) > getWidth() / 2) {
            // Jumps straight to the open position instead of animating there as the library does.
            surface.setTranslationX(offset > 0 ? getWidth() : -getWidth());
            for (SwipeListener listener : new ArrayList<>(listeners)) listener.b(this);
        } else {
            for (SwipeListener listener : new ArrayList<>(listeners)) listener.c(this);
            surface.setTranslationX(0);
            for (SwipeListener listener : new ArrayList<>(listeners)) listener.onUpdate(this, 0, 0);
            for (SwipeListener listener : new ArrayList<>(listeners)) listener.d(this);
        }
    }
}
