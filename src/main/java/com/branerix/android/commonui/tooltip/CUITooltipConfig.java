/*
 * Holds the tooltip's text, placement, timing, type and parent, filled in through the nested
 * Builder. It turns the placement inputs into the anchor point the controller tests for each arrow
 * direction. An anchor view takes precedence over an anchor rect, which takes precedence over a
 * fixed point. The Direction enum carries the size factors that turn that point into the tooltip's
 * top-left corner.
 */
package com.branerix.android.commonui.tooltip;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds configuration for a tooltip; use {@link Builder} to construct instances of
 * this class.
 */
public class CUITooltipConfig {

    private String mText;
    private Direction mArrowDirection;
    private boolean mCanRemoveArrow;
    private Point mPosition; // absolute position 
    private View mAnchorView; // use anchor view's position
    private Rect mAnchorRect; // use anchor rect's position
    private Type mType;
    private Integer mDelay;
    private Integer mDuration;
    /**
     * Every computed position is in this view's coordinates, and it is also where the tooltip is
     * added; an anchor view must be its descendant.
     */
    private ViewGroup mParent;

    private CUITooltipConfig() {
        // use the Builder to create an instance
    }

    public String getText() {
        return mText;
    }

    public Direction getArrowDirection() {
        return mArrowDirection;
    }

    public boolean canRemoveArrow() {
        return mCanRemoveArrow;
    }

    /**
     * This is used as a fallback for {@link #calculatePositionAccordingToAnchor(Direction)}.
     */
    public Point getPosition() {
        return mPosition;
    }

    /**
     * @return If not null, position will be calculated based on this.
     */
    public View getAnchorView() {
        return mAnchorView;
    }

    /**
     * @return If not null, position will be calculated based on this.
     */
    public Rect getAnchorRect() {
        return mAnchorRect;
    }

    /**
     * An anchor view's drawing rect is converted into parent coordinates, which needs mParent set
     * and the anchor inside it. A rect is used as given, so it must already be in parent
     * coordinates. With neither, the fixed point is returned unchanged, possibly null.
     */
    public Point calculatePositionAccordingToAnchor(Direction direction) {
        Rect anchorPosition = null;

        if (mAnchorView != null) {
            anchorPosition = new Rect();
            mAnchorView.getDrawingRect(anchorPosition);
            mParent.offsetDescendantRectToMyCoords(mAnchorView, anchorPosition);
        } else if (mAnchorRect != null) {
            anchorPosition = mAnchorRect;
        }

        if (anchorPosition == null) {
            return mPosition;
        }

        Point position;
        // Each direction picks the midpoint of one anchor edge, and integer division truncates odd
        // sums. E.g. for rect (left 100, top 50, right 200, bottom 80), NORTH gives (150, 80),
        // SOUTH (150, 50), EAST (100, 65) and WEST (200, 65).
        switch (direction) {
            case NORTH:
                position = new Point((anchorPosition.left + anchorPosition.right) / 2, anchorPosition.bottom);
                break;
            case EAST:
                position = new Point(anchorPosition.left, (anchorPosition.top + anchorPosition.bottom) / 2);
                break;
            case SOUTH:
                position = new Point((anchorPosition.left + anchorPosition.right) / 2, anchorPosition.top);
                break;
            default:
            case WEST:
                position = new Point(anchorPosition.right, (anchorPosition.top + anchorPosition.bottom) / 2);

        }
        return position;
    }

    public Integer getDelay() {
        return mDelay;
    }

    public Integer getDuration() {
        return mDuration;
    }

    public Type getType() {
        // Never returns null, so callers can switch on the result directly.
        if (mType == null) {
            return Type.DEFAULT;
        } else {
            return mType;
        }
    }

    public ViewGroup getParent() {
        return mParent;
    }

    /**
     * Helper class used to create a new instance of a tooltip configuration object
     */
    public static class Builder {
        /**
         * The builder holds a single config from construction, and build() returns that same
         * instance every time. Setters called after build() therefore still change configs already
         * handed out.
         */
        private CUITooltipConfig mTooltipConfig;

        public Builder() {
            mTooltipConfig = new CUITooltipConfig();
        }

        public CUITooltipConfig build() {
            return mTooltipConfig;
        }

        public Builder setText(String text) {
            mTooltipConfig.mText = text;
            return this;
        }

        public Builder setArrowDirection(Direction dir) {
            mTooltipConfig.mArrowDirection = dir;
            return this;
        }

        public Builder setCanRemoveArrow(boolean canRemoveArrow) {
            mTooltipConfig.mCanRemoveArrow = canRemoveArrow;
            return this;
        }

        public Builder setPosition(Point position) {
            mTooltipConfig.mPosition = position;
            return this;
        }

        public Builder setAnchor(View anchorView) {
            mTooltipConfig.mAnchorView = anchorView;
            return this;
        }

        public Builder setAnchor(Rect anchorRect) {
            mTooltipConfig.mAnchorRect = anchorRect;
            return this;
        }

        public Builder setDelay(Integer delay) {
            mTooltipConfig.mDelay = delay;
            return this;
        }

        public Builder setDuration(Integer duration) {
            mTooltipConfig.mDuration = duration;
            return this;
        }

        public Builder setType(Type type) {
            mTooltipConfig.mType = type;
            return this;
        }

        public Builder setParent(ViewGroup parent) {
            mTooltipConfig.mParent = parent;
            return this;
        }
    }

    public enum Type {
        DEFAULT, INFO, ERROR, WARNING
    }

    /**
     * The factors multiply the measured width and height of the tooltip view and are added to the
     * anchor point to give its top-left corner. Declaration order is the rotation order the
     * controller follows when a direction does not fit.
     */
    public enum Direction {
        NORTH(-1.0f / 2.0f, 0.0f),
        EAST(-1.0f, -1.0f / 2.0f),
        SOUTH(-1.0f / 2.0f, -1.0f),
        WEST(0.0f, -1.0f / 2.0f);
        public float directionX;
        public float directionY;

        Direction(float x, float y) {
            directionX = x;
            directionY = y;
        }
    }
}
