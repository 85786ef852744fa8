package com.branerix.android.commonui.core.uicomponents

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * Root of a screen that the cui_slide_* animators move in and out: [xFraction] is its
 * horizontal shift as a share of its width, towards the end side (negative: the start side).
 */
class CUISlidingLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var xFraction = 0f
        set(value) {
            field = value
            translateByWidthFraction(value)
        }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        translateByWidthFraction(xFraction)
    }
}

/**
 * Shifts the view horizontally by [fraction] of its width, towards the end side (negative: the
 * start side); the sliding layouts call it when their xFraction or their size changes.
 */
internal fun View.translateByWidthFraction(fraction: Float) {
    val direction = if (layoutDirection == View.LAYOUT_DIRECTION_RTL) -1 else 1
    translationX = fraction * width * direction
}
