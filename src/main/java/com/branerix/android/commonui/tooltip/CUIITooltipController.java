package com.branerix.android.commonui.tooltip;

/**
 * Controls the process of creating a tooltip
 */
public interface CUIITooltipController {

    /**
     * Creates the tooltip based on config and scheduled it
     *
     * @param config tooltip configuration
     */
    CUIITooltip createAndScheduleTooltip(CUITooltipConfig config);

    /**
     * Creates tooltip, without scheduling it
     *
     * @return a tooltip which can be shown later
     */
    CUIITooltip createTooltip(CUITooltipConfig config);
}
