/*
 * Wraps a CheckBox, centered in this frame, and makes taps on the frame's padding count as taps on
 * the box. After each layout pass, the box's hit rectangle is grown by the frame's padding and
 * installed as a TouchDelegate. Only an attribute-set constructor is provided, so the view is
 * meant to be created from layout XML.
 */
package com.branerix.android.commonui.core.uicomponents;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

public class CUIInforCheckBox extends FrameLayout implements View.OnLayoutChangeListener {

    public CUIInforCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCheckBox = new CheckBox(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mCheckBox.setLayoutParams(layoutParams);
        addView(mCheckBox);
        addOnLayoutChangeListener(this);
    }

    /**
     * getHitRect returns the box's bounds in this frame's coordinates. Each side is pushed out by
     * the matching padding, for example (40,20,88,68) with 16px padding on every side becomes
     * (24,4,104,84). A new delegate replaces the previous one each time.
     */
    private void setTouchDelegate() {
        Rect bounds = new Rect();
        mCheckBox.getHitRect(bounds);

        bounds.top -= getPaddingTop();
        bounds.bottom += getPaddingBottom();
        bounds.right += getPaddingRight();
        bounds.left -= getPaddingLeft();

        setTouchDelegate(new TouchDelegate(bounds, mCheckBox));
    }

    private CheckBox mCheckBox;

    public CheckBox getCheckBox() {
        return mCheckBox;
    }

    /**
     * Rebuilt on every layout change, because the box's position and the padding may both differ
     * after a relayout.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int olLeft, int olTop, int oldRight, int oldBottom) {
        setTouchDelegate();
    }

}
