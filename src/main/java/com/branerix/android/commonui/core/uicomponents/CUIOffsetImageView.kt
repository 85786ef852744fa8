package com.branerix.android.commonui.core.uicomponents

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.widget.ImageView

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.branerix.android.commonui.core.model.CUIScaleAndOffset

import kotlin.math.roundToInt

/**
 * Image view of a frame (such as the device frame around the user avatar) that publishes how its
 * image is shown: the scale of the image against its own size and where its top left corner
 * lies in the view, so that content can be placed inside the frame.
 */
class CUIOffsetImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    private val scaleAndOffsetDataInternal = MutableLiveData<CUIScaleAndOffset>()

    /**
     * Updated after each layout in which the shown scale or position of the image changed.
     */
    val scaleAndOffsetData: LiveData<CUIScaleAndOffset> = scaleAndOffsetDataInternal

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Without an image there is nothing to place content against.
        if (drawable == null) return
        val values = FloatArray(9)
        imageMatrix.getValues(values)
        val scaleAndOffset = CUIScaleAndOffset(
            values[Matrix.MSCALE_X],
            paddingLeft + values[Matrix.MTRANS_X].roundToInt(),
            paddingTop + values[Matrix.MTRANS_Y].roundToInt()
        )
        if (scaleAndOffset != scaleAndOffsetDataInternal.value) {
            scaleAndOffsetDataInternal.value = scaleAndOffset
        }
    }
}
