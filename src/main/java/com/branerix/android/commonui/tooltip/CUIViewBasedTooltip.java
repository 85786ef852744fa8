/*
 * Shows a prepared tooltip view by adding it to the config's parent on the UI loop and removes it
 * on dismiss. schedule adds an optional show delay and auto-dismiss timer. The shown and dismissed
 * flags gate every step, so callbacks that run late or after dismissal do nothing, and dismissal
 * is final.
 */
package com.branerix.android.commonui.tooltip;

import android.view.View;
import android.view.ViewGroup;

import com.branerix.android.commonui.core.utilities.CUIIDismissable;

/**
 * View based tooltip implementation
 */
public class CUIViewBasedTooltip implements CUIITooltip, CUIIDismissable {

    private View mTooltipView;
    private ViewGroup mContainerView;
    private boolean mShown;
    private boolean mDismissed;
    private final CUITooltipConfig mConfig;

    CUIViewBasedTooltip(final View view, final CUITooltipConfig config) {
        mTooltipView = view;
        mContainerView = config.getParent();
        mConfig = config;
    }


    @Override
    public void schedule(final Integer delay, final Integer duration) {
        // Both paths end in a posted doShow, so the view is added on a later UI loop even with no
        // delay.
        if (delay != null && delay > 0) {
            mContainerView.postDelayed(this::doShow, delay);
        } else {
            show();
        }

        if (duration != null && duration > 0) {
            // The dismiss timer is offset by the delay, so the tooltip stays shown for the
            // whole duration after it appears.
            final int showDelay = (delay != null && delay > 0) ? delay : 0;
            // E.g. delay 500 and duration 3000 dismiss the tooltip 3500 ms after scheduling.
            mContainerView.postDelayed(this::dismiss, showDelay + duration);
        }
    }

    @Override
    public void show() {
        if (canShow()) {
            mContainerView.post(this::doShow);
        }
    }

    private boolean canShow() {
        return !mShown && !mDismissed;
    }

    private void doShow() {
        // Rechecked because dismiss can run between posting and running this callback.
        if (canShow()) {
            mContainerView.addView(mTooltipView);
            mShown = true;
        }
    }

    @Override
    public void dismiss() {
        // Only a shown view is removed and its references dropped. Dismissing earlier just sets
        // the flag, so any pending doShow is skipped.
        if (!mDismissed) {
            if (mTooltipView != null && mShown) {
                mContainerView.removeView(mTooltipView);
                mTooltipView = null;
                mContainerView = null;
            }
        }
        mDismissed = true;
    }

    @Override
    public boolean isDismissed() {
        return mDismissed;
    }

    @Override
    public boolean isVisible() {
        return mShown && !mDismissed;
    }

    @Override
    public CUITooltipConfig getConfig() {
        return mConfig;
    }
}
