package com.branerix.android.commonui.core.utilities.photoprocessor

/**
 * Defines how the photo processor should do the cropping of the image.
 * Used in the `CUIImageProcessorConfiguration` object.
 */
enum class CUIPhotoProcessorCroppingSetting {

    /** Crops the image from the center if the photo is bigger than the provided `targetSize` in the Configuration object. */
    CROP_CENTER,

    /** Doesn't attempt to crop the image at all. */
    NONE
}
