/*
 * Data binding adapters that set a view's pivot, scale and margins from a CUIScaleAndOffset model,
 * and set its visibility from booleans. bindScaleAndOffset sets the pivot, then the scale, then
 * rebuilds the margins. The margin step runs only when the view's layout params carry margins.
 * Layout params are written back only when a computed margin differs from the current one.
 */
package com.branerix.android.commonui.core.uicomponents

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.databinding.BindingAdapter
import com.branerix.android.commonui.core.model.CUIScaleAndOffset
import java.util.Locale
import kotlin.math.roundToInt

/**
 * With requireAll = false, any subset of these attributes may be set, and the unset ones arrive as
 * null.
 */
@BindingAdapter("scaleAndOffset",
                "topMargin",
                "bottomMargin",
                "startMargin",
                "endMargin",
                "leftMargin",
                "rightMargin",
                "pivotX",
                "pivotY",
                "scaleMargin",
                "scaleSize",
                "offset",
                requireAll = false)
fun bindScaleAndOffset(view: View,
                       cuiViewScaleAndOffset: CUIScaleAndOffset?,
                       topMargin: Float?,
                       bottomMargin: Float?,
                       startMargin: Float?,
                       endMargin: Float?,
                       leftMargin: Float?,
                       rightMargin: Float?,
                       pivotX: Float?,
                       pivotY: Float?,
                       scaleMargin: Boolean?,
                       scaleSize: Boolean?,
                       offset: Boolean?) {

    // A null model falls back to a default CUIScaleAndOffset, so the steps below never need null
    // checks on it.
    val cuiScaleAndOffset = cuiViewScaleAndOffset ?: CUIScaleAndOffset()

    val layoutParams = view.layoutParams

    if (pivotX != null && pivotX != view.pivotX) {
        view.pivotX = pivotX
    }

    if (pivotY != null && pivotY != view.pivotY) {
        view.pivotY = pivotY
    }

    // A null scaleSize counts as true; only an explicit false turns scaling off. Both axes get the
    // same value, so checking scaleX alone decides the update.
    val scale = if (scaleSize != false) cuiScaleAndOffset.scale else 1f

    if (view.scaleX != scale) {
        view.scaleX = scale
        view.scaleY = scale
    }

    if (layoutParams is ViewGroup.MarginLayoutParams) {
        val scalingFactor = if (scaleMargin != false) cuiScaleAndOffset.scale else 1f

        val marginStart: Float?
        val marginEnd: Float?

        val layoutDirection =
            TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())

        // Start and end are turned into physical left and right by the locale's direction. In an
        // RTL locale, endMargin becomes the left margin, and an explicit left or right margin is
        // used only when the start or end value is null.
        if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
            marginStart = startMargin ?: leftMargin
            marginEnd = endMargin ?: rightMargin
        } else {
            marginStart = endMargin ?: leftMargin
            marginEnd = startMargin ?: rightMargin
        }

        // The offsets are added only to the top and left margins, so the view is shifted rather
        // than resized.
        val yOffset = if (offset != false) cuiScaleAndOffset.offsetY else 0
        val xOffset = if (offset != false) cuiScaleAndOffset.offsetX else 0

        // For example, topMargin 10, scale 1.5 and offsetY 4 give 10 * 1.5 + 4 = 19.
        val newTopMargin = ((topMargin ?: 0f) * scalingFactor + yOffset).roundToInt()
        val newBottomMargin = ((bottomMargin ?: 0f) * scalingFactor).roundToInt()
        val newLeftMargin = ((marginStart ?: 0f) * scalingFactor + xOffset).roundToInt()
        val newRightMargin = ((marginEnd ?: 0f) * scalingFactor).roundToInt()

        if (newTopMargin != layoutParams.topMargin ||
            newBottomMargin != layoutParams.bottomMargin ||
            newLeftMargin != layoutParams.leftMargin ||
            newRightMargin != layoutParams.rightMargin
        ) {
            layoutParams.topMargin = newTopMargin
            layoutParams.bottomMargin = newBottomMargin
            layoutParams.leftMargin = newLeftMargin
            layoutParams.rightMargin = newRightMargin

            // Assigning layoutParams again asks for a new layout, so it is done only when a margin
            // changed.
            view.layoutParams = layoutParams
        }
    }
}

/**
 * isInvisible hides the view but keeps its space; isGone below also frees the space.
 */
@BindingAdapter("isInvisible")
fun bindIsInvisible(view: View, value: Boolean) {
    view.visibility = if (value) View.INVISIBLE else View.VISIBLE
}

@BindingAdapter("isNotInvisible")
fun bindIsNotInvisible(view: View, value: Boolean) {
    view.visibility = if (value) View.VISIBLE else View.INVISIBLE
}


@BindingAdapter("isGone")
fun bindIsGone(view: View, value: Boolean) {
    view.visibility = if (value) View.GONE else View.VISIBLE
}

@BindingAdapter("isNotGone")
fun bindIsNotGone(view: View, value: Boolean) {
    view.visibility = if (value) View.VISIBLE else View.GONE
}
