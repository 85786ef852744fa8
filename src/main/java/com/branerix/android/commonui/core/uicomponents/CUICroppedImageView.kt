package com.branerix.android.commonui.core.uicomponents

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView

/**
 * Image view that shows its image cropped to a circle, as the user avatar is shown.
 */
class CUICroppedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setOval(
                    view.paddingLeft,
                    view.paddingTop,
                    view.width - view.paddingRight,
                    view.height - view.paddingBottom
                )
            }
        }
        clipToOutline = true
    }

    /**
     * Tints the image with [tint] for the view's state; the tint stays for images set later.
     */
    fun setTintList(tint: ColorStateList?) {
        imageTintList = tint
    }
}
