package com.branerix.android.commonui.frames.model

import android.graphics.drawable.Drawable

import androidx.lifecycle.LiveData

import com.branerix.android.commonui.core.model.CUIAppName
import com.branerix.android.commonui.core.model.CUIScaleAndOffset

/**
 * Models the contents of [com.branerix.android.commonui.frames.CUIFrameLayout]. Allows the use of 3 different constructors.
 *
 * @property header The text of the header
 * @property appName The appName data model of the app
 * @property description The body text
 * @property image The graphic in the top of the layout
 * @property bottomButtonDataArray The data of the bottom buttons
 */
class CUIFrameData private constructor(
    val header: CharSequence?,
    val appName: CUIAppName?,
    val description: CharSequence,
    val image: Drawable?,

    /**  A live data wrapper that contains image scaling and offset in it, which can be observed and changed */
    val scaleAndOffset: LiveData<CUIScaleAndOffset>?,

    vararg val bottomButtonDataArray: CUIFrameBottomButtonData
) {
    /** Optional Constructor for CUIFrameLayout presents no image and optional bottom buttons */
    constructor(
        header: CharSequence,
        description: CharSequence,
        vararg bottomButtonDataArray: CUIFrameBottomButtonData
    ) : this(header, null, description, null, null, *bottomButtonDataArray)

    /** Optional Constructor for CUIFrameLayout presents an image and optional bottom buttons */
    constructor(
        header: CharSequence,
        description: CharSequence,
        image: Drawable?,
        scaleAndOffset: LiveData<CUIScaleAndOffset>,
        vararg bottomButtonDataArray: CUIFrameBottomButtonData
    ) : this(header, null, description, image, scaleAndOffset, *bottomButtonDataArray)

    /** Optional Constructor for CUIFrameLayout presents an image with app name and optional bottom buttons */
    constructor(
        appName: CUIAppName,
        description: CharSequence,
        image: Drawable?,
        scaleAndOffset: LiveData<CUIScaleAndOffset>,
        vararg bottomButtonDataArray: CUIFrameBottomButtonData
    ) : this(null, appName, description, image, scaleAndOffset, *bottomButtonDataArray)
}
