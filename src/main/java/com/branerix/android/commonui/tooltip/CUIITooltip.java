package com.branerix.android.commonui.tooltip;

/**
 * Used for displaying a tooltip popover
 */
public interface CUIITooltip {

    /**
     * Implemented by CUIViewBasedTooltip, where a show is ignored once the tooltip has been shown
     * or dismissed.
     */
    void show();

    void dismiss();

    boolean isDismissed();

    boolean isVisible();

    CUITooltipConfig getConfig();

    void schedule(Integer delay, Integer duration);
}
