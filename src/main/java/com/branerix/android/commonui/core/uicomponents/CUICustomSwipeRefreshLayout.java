package com.branerix.android.commonui.core.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Inherits the {@link SwipeRefreshLayout} class in order to provide information about the swipe to refresh gesture.
 * {@see #onInterceptTouchEvent}
 */
public class CUICustomSwipeRefreshLayout extends SwipeRefreshLayout {

    // IMPL
    private boolean mDragging;
    private SwipingToRefreshListener mSwipingToRefreshListener;

    // CTOR
    public CUICustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CUICustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reports a change of the parent's intercept decision as a start or stop of the refresh swipe.
     * Listeners hear only transitions, so repeated calls with the same result never notify twice.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean dragging = super.onInterceptTouchEvent(ev);

        // The parent returns true while it claims the gesture; comparing with the last value turns
        // that stream into single start and stop events.
        if (dragging != mDragging) {
            mDragging = dragging;
            if (mSwipingToRefreshListener != null) {
                if (mDragging) {
                    mSwipingToRefreshListener.onUserSwipingToRefreshStarted();
                } else {
                    mSwipingToRefreshListener.onUserSwipingToRefreshStopped();
                }
            }
        }

        return dragging;
    }

    /**
     * When the drag ends, later events come here instead of to onInterceptTouchEvent, so the stop
     * must be reported here as well.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        // If we were dragging and received an Up/Cancel event, leave the dragging state
        // and notify the listener so it can decide whether to hide the progressbar.
        if (mDragging) {
            int action = ev.getActionMasked();
             if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mDragging = false;
                if (mSwipingToRefreshListener != null) {
                    mSwipingToRefreshListener.onUserSwipingToRefreshStopped();
                }
            }
        }
        // The superclass still has to see the UP or CANCEL to finish or cancel the refresh
        // animation.
        return super.onTouchEvent(ev);
    }

    /**
     * {@see #onInterceptTouchEvent}
     */
    public void setSwipingToRefreshListener(SwipingToRefreshListener listener) {
        mSwipingToRefreshListener = listener;
    }

    /**
     * Both callbacks run on the touch-dispatch thread during event handling.
     */
    public interface SwipingToRefreshListener {

        void onUserSwipingToRefreshStarted();

        void onUserSwipingToRefreshStopped();
    }

}
