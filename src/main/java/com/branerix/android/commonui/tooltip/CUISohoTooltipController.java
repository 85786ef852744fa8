/*
 * Builds a themed tooltip view for a config by trying each arrow direction in turn until one fits
 * inside the parent container, then wraps the view in a view-based tooltip. createTooltip measures
 * the text to choose between wrapping and a single line. It asks the config for the anchor point
 * of each candidate direction and calls getTooltipForDirection. That method inflates and measures
 * a layout and then either places it, sliding it along one axis when it overflows slightly, or
 * returns null. When no direction fits, a NORTH view is clamped into the container and its arrow
 * hidden. Colours come from theme attributes chosen by the tooltip type.
 */
package com.branerix.android.commonui.tooltip;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branerix.android.commonui.core.uicomponents.CUITriangleView;
import com.branerix.android.commonui.core.utilities.CUIUtils;
import com.branerix.android.commonui.tooltip.CUITooltipConfig.Direction;

public class CUISohoTooltipController implements CUIITooltipController {

    @Override
    public CUIViewBasedTooltip createAndScheduleTooltip(final CUITooltipConfig config) {
        CUIViewBasedTooltip tooltip = createTooltip(config);
        // Delay and duration come straight from the config: a null or non-positive delay shows on
        // the next UI loop, and a null or non-positive duration leaves the tooltip up until
        // dismissed.
        tooltip.schedule(config.getDelay(), config.getDuration());
        return tooltip;
    }

    @Override
    public CUIViewBasedTooltip createTooltip(final CUITooltipConfig config) {
        // The parent is both the bound every direction is tested against and the view the tooltip
        // is later added to, so the config must have one set; context, resources and inflater all
        // derive from it.
        ViewGroup container = config.getParent();
        Context context = container.getContext();
        Resources resources = context.getResources();
        LayoutInflater inflater = LayoutInflater.from(context);
        Direction requestedDirection = config.getArrowDirection();
        boolean isArrowHidden = false;

        // With no requested direction the search still starts at NORTH, but the arrow is hidden
        // whatever direction ends up fitting.
        if (requestedDirection == null) {
            requestedDirection = Direction.NORTH;
            isArrowHidden = true;
        }

        View view = null;
        String text = config.getText();
        Integer width = null;

        Paint paint = new Paint();
        float tooltipTextSize = resources.getDimension(R.dimen.tooltip_text_size);
        paint.setTextSize(tooltipTextSize);
        // Measures the raw text at the tooltip text size to pick the layout mode. Wider than
        // tooltip_max_width means the text view gets that fixed width and wraps; otherwise width
        // stays null and getTooltipForDirection forces one line. E.g. text measuring 300px against
        // a 240px maximum gets width 240.
        float titileTextWidth = paint.measureText(text);

        float tooltipMaxWidth = resources.getDimension(R.dimen.tooltip_max_width);
        if (titileTextWidth > tooltipMaxWidth) {
            width = (int) tooltipMaxWidth;
        }

        Point position;
        boolean done = false;

        final Direction[] directions = Direction.values();


        // The outer loop only locates the index of the requested direction. The inner loop then
        // visits all four directions from there, wrapping by subtracting the length: a SOUTH
        // request (index 2) tries SOUTH, WEST, NORTH, EAST. Because requestedDirection is non-null
        // here, the match happens exactly once and view is non-null after the loop.
        for (int i = 0; i < Direction.values().length && !done; i++) {
            Direction direction = directions[i];
            if (requestedDirection == direction) {
                // try every direction, in a clock wise order starting from the 'requested'
                for (int j = i; j < (directions.length + i); j++) {
                    Direction newDirection = directions[j >= directions.length ? j - directions.length : j];
                    // Each candidate needs its own anchor point, since the config returns a
                    // different anchor edge midpoint per direction.
                    position = getPosition(config, newDirection);
                    view = getTooltipForDirection(inflater, container, newDirection,
                            position, text, width, false);
                    // Null means this direction overflowed more than sliding can absorb; the first
                    // non-null view wins and done also ends the outer loop.
                    if (view != null) {
                        done = true;
                        break;
                    }
                }

                // the fall-back
                if (!done) {
                    // The fallback path always returns a view, clamped into the container, and the
                    // arrow is hidden because clamping may move the bubble away from the anchor.
                    view = getTooltipForDirection(inflater, container, Direction.NORTH,
                            getPosition(config, Direction.NORTH), text, width, true);
                    done = true;
                    isArrowHidden = true;
                }
            }
        }

        // set style parameters based on type
        int backgroundColorResourceId, textColorResourceId;
        // getType() yields DEFAULT when no type was set, so the default branch covers both an
        // unset type and DEFAULT itself.
        switch (config.getType()) {
            case INFO:
                backgroundColorResourceId = R.attr.infoTooltipBackgroundColor;
                textColorResourceId = R.attr.infoTooltipTextColor;
                break;
            case ERROR:
                backgroundColorResourceId = R.attr.errorTooltipBackgroundColor;
                textColorResourceId = R.attr.errorTooltipTextColor;
                break;
            case WARNING:
                backgroundColorResourceId = R.attr.warningTooltipBackgroundColor;
                textColorResourceId = R.attr.warningTooltipTextColor;
                break;
            default:
                backgroundColorResourceId = R.attr.defaultTooltipBackgroundColor;
                textColorResourceId = R.attr.defaultTooltipTextColor;
        }

        // One resolved background colour is reused for the bubble fill, its stroke and the arrow,
        // so all three match.
        int backgroundColor = CUIUtils.INSTANCE.getColorFromTheme(context, backgroundColorResourceId);
        TextView textView = view.findViewById(R.id.tooltip_text);
        textView.setTextColor(CUIUtils.INSTANCE.getColorFromTheme(context, textColorResourceId));

        // this code will change the background of the view without affecting other views
        // which are using the same drawable.
        Drawable backgroundDrawable = textView.getBackground();
        // The cast requires the tooltip_text background in every tooltip layout to be a
        // GradientDrawable; any other drawable throws ClassCastException here.
        GradientDrawable backgroundGradient = (GradientDrawable)backgroundDrawable.mutate();
        backgroundGradient.setColor(backgroundColor);
        int strokeWidth = Math.round(resources.getDimension(R.dimen.tooltip_stroke));
        backgroundGradient.setStroke(strokeWidth, backgroundColor);
        textView.setBackground(backgroundGradient);

        // the inner triangle
        CUITriangleView innerTriangle = view.findViewById(R.id.tooltip_arrow);
        // GONE rather than INVISIBLE, so a hidden arrow takes no space in the layout.
        if (isArrowHidden)
        {
            innerTriangle.setVisibility(View.GONE);
        }
        else
        {
            innerTriangle.setColor(backgroundColor);
        }

		// The view is not attached yet; the returned tooltip adds it to the parent only when it is
		// shown.
		return new CUIViewBasedTooltip(view, config);
    }

    /**
     * Get position based on anchor (view, rect, point)
     */
    private Point getPosition(CUITooltipConfig config, Direction newDirection) {
        // With no anchor view or rect this returns the config's fixed point for every direction,
        // so only the size factors differ between candidates.
        return config.calculatePositionAccordingToAnchor(newDirection);
    }

    /**
     * Inflate a tooltip view, measure it, then align the 'arrow' to relative position
     *
     * @return a tooltip View or null if there is no space available
     */
    @Nullable
    private static View getTooltipForDirection(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, Direction direction, Point position, @NonNull String text, @Nullable Integer maxWidth, final boolean isFallBack) {

        Resources resources = container.getContext().getResources();

        // create a new layout, set the title, and measure
        int layout = getLayoutForDirection(direction);
        // attachToRoot is false, so the container only supplies layout params; adding the view is
        // left to the tooltip's show.
        View view = inflater.inflate(layout, container, false);
        TextView tooltipTextView = view.findViewById(R.id.tooltip_text);
        tooltipTextView.setText(text);
        // Must match the mode chosen in createTooltip: a fixed width lets long text wrap, while
        // null keeps short text on one line so it does not break early.
        if (maxWidth != null) {
            tooltipTextView.getLayoutParams().width = maxWidth;
        } else {
            tooltipTextView.setMaxLines(1);
        }

        // Both specs are UNSPECIFIED, so the view reports its natural size and the padded
        // container size is only a hint.
        view.measure(
                MeasureSpec.makeMeasureSpec(container.getWidth() - container.getPaddingLeft() - container.getPaddingRight(), MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(container.getHeight() - container.getPaddingTop() - container.getPaddingBottom(), MeasureSpec.UNSPECIFIED)
        );

        // The direction factors turn the anchor point into the view's top-left corner. E.g. NORTH
        // (-0.5, 0) with anchor (200, 100) and a 120x40 view gives (140, 100), centred below the
        // point, while SOUTH (-0.5, -1) gives (140, 60), above it.
        int caretPositionX = Math.round((position.x + direction.directionX * view.getMeasuredWidth()));
        int caretPositionY = Math.round(position.y + direction.directionY * view.getMeasuredHeight());

        // Bounds here are the full container, clamped to [0, width - measured width]. A view wider
        // than the container makes the min negative, and the max then pins it to 0; padding is
        // subtracted only after clamping.
        if (isFallBack) {
            // put the caret in the caret position

            int positionX = Math.max(Math.min(container.getWidth() - view.getMeasuredWidth(), caretPositionX), 0); //Min Screen 0
            positionX = positionX - container.getPaddingLeft();
            view.setX(positionX);

            int positionY = Math.max(Math.min(container.getHeight() - view.getMeasuredHeight(), caretPositionY), 0); //Min Screen 0
            positionY = positionY - container.getPaddingTop();
            view.setY(positionY);

            return view;
        } else {
            // check if any of the margins is not large enough:
            final int rightOverFlow = caretPositionX + view.getMeasuredWidth() - container.getWidth() + container.getPaddingRight();
            final int bottomOverFlow = caretPositionY + view.getMeasuredHeight() - container.getHeight() + container.getPaddingBottom();
            final int leftOverFlow = container.getPaddingLeft() - caretPositionX; //If the position of x is under 0
            final int topOverFLow = container.getPaddingTop() - caretPositionY; //If the position of y is under 0

            // Only NORTH and SOUTH views slide horizontally, and a horizontal overflow rejects
            // EAST and WEST outright. The slide is capped at half of (view width minus triangle
            // length): with width 120 and triangle 20 the cap is 50, so an overflow of 40 moves x
            // from 320 to 280.
            if (rightOverFlow > 0) {
                if (direction == Direction.NORTH || direction == Direction.SOUTH) {
                    boolean isValid = true;

                    // check if we are not crossing the right margin
                    if (rightOverFlow <= (view.getMeasuredWidth() - resources.getDimension(R.dimen.tooltip_triangle_long)) / 2) {

                        // check if we are not crossing the left margin
                        caretPositionX -= rightOverFlow;
                        // After moving left, the view must still clear the left padding, or this
                        // direction is rejected.
                        if (caretPositionX < container.getPaddingLeft()) {
                            isValid = false;
                        } else {
                            // good to go with this position
                            ViewGroup.MarginLayoutParams initialParams = (ViewGroup.MarginLayoutParams) view.findViewById(R.id.tooltip_arrow).getLayoutParams();
                            // The arrow's margin is edited in place on the inflated view and grows
                            // by the same overflow, offsetting the bubble's shift.
                            initialParams.leftMargin += rightOverFlow;
                        }
                    } else {
                        isValid = false;
                    }


                    if (!isValid) {
                        return null;
                    }
                } else {
                    return null;
                }
            } else if (leftOverFlow > 0) {
                // Left overflow is checked only when the right edge fits, so a view overflowing
                // both sides is judged by its right overflow alone. Here the view must also fit
                // the padded width; it then moves right by the overflow, and the arrow's right
                // margin shrinks by the same amount.
                if (direction == Direction.NORTH || direction == Direction.SOUTH) {
                    boolean isValid = true;
                    if (leftOverFlow <= (view.getMeasuredWidth() - resources.getDimension(R.dimen.tooltip_triangle_long)) / 2 && view.getMeasuredWidth() <= container.getWidth() - container.getPaddingLeft() - container.getPaddingRight()) {
                        ViewGroup.MarginLayoutParams initialParams = (ViewGroup.MarginLayoutParams) view.findViewById(R.id.tooltip_arrow).getLayoutParams();
                        initialParams.rightMargin -= leftOverFlow;
                        caretPositionX += leftOverFlow;
                    } else {
                        isValid = false;
                    }
                    if (!isValid) {
                        return null;
                    }
                } else {
                    return null;
                }
            }

            // Vertical checks run after the horizontal ones and mirror them. Only EAST and WEST
            // slide vertically, capped at half of (height minus triangle length), and a NORTH or
            // SOUTH view overflowing top or bottom is rejected.
            if (bottomOverFlow > 0) {
                if (direction == Direction.EAST || direction == Direction.WEST) {
                    boolean isValid = true;

                    // check if we are not crossing the bottom margin
                    if (bottomOverFlow <= (view.getMeasuredHeight() - resources.getDimension(R.dimen.tooltip_triangle_long)) / 2) {

                        // check if we are not crossing the top margin
                        caretPositionY -= bottomOverFlow;
                        // After moving up, the view must still clear the top padding.
                        if (caretPositionY < container.getPaddingTop()) {
                            isValid = false;
                        } else {
                            // good to go with this position
                            ViewGroup.MarginLayoutParams initialParams = (ViewGroup.MarginLayoutParams) view.findViewById(R.id.tooltip_arrow).getLayoutParams();
                            initialParams.topMargin += bottomOverFlow;
                        }
                    } else {
                        isValid = false;
                    }


                    if (!isValid) {
                        return null;
                    }
                } else {
                    return null;
                }
            } else if (topOverFLow > 0) {
                if (direction == Direction.EAST || direction == Direction.WEST) {
                    boolean isValid = true;
                    // This compares topOverFLow against the half-height
                    // limit.
                    if (topOverFLow <= (view.getMeasuredHeight() - resources.getDimension(R.dimen.tooltip_triangle_long)) / 2 && view.getMeasuredHeight() <= container.getHeight() - container.getPaddingTop() - container.getPaddingBottom()) {
                        // The view moves down by the overflow, and the arrow's bottom margin
                        // shrinks by the same amount.
                        ViewGroup.MarginLayoutParams initialParams = (ViewGroup.MarginLayoutParams) view.findViewById(R.id.tooltip_arrow).getLayoutParams();
                        initialParams.bottomMargin -= topOverFLow;
                        caretPositionY += topOverFLow;
                    } else {
                        isValid = false;
                    }
                    if (!isValid) {
                        return null;
                    }
                } else {
                    return null;
                }
            }

            // good to go with this view
            view.setX(caretPositionX - container.getPaddingLeft());
            // Both coordinates are set minus the container padding, matching the fallback path.
            view.setY(caretPositionY - container.getPaddingTop());


            return view;
        }
    }

    /**
     * Each layout must contain tooltip_text and tooltip_arrow, since both other methods look them
     * up by id; WEST and any unexpected value share the west layout.
     */
    private static int getLayoutForDirection(Direction direction) {
        switch (direction) {
            case NORTH:
                return R.layout.soho_tooltip_north;
            case EAST:
                return R.layout.soho_tooltip_east;
            case SOUTH:
                return R.layout.soho_tooltip_south;
            case WEST:
            default:
                return R.layout.soho_tooltip_west;
        }
    }
}
