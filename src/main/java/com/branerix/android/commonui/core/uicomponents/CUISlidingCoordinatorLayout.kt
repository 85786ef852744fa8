package com.branerix.android.commonui.core.uicomponents

import android.content.Context
import android.util.AttributeSet
import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * Root of a screen that the cui_slide_* animators move in and out: [xFraction] is its
 * horizontal shift as a share of its width, towards the end side (negative: the start side).
 */
class CUISlidingCoordinatorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CoordinatorLayout(context, attrs, defStyleAttr) {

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
