package com.branerix.android.commonui.core.utilities.photoprocessor

import android.util.Size

/**
 * Configuration used by the Image Processor.
 *
 * @param targetSize The size which the image will be downsized to.
 * Images with smaller dimensions than the provided `targetSize` will not be upscaled.
 * If the original dimensions is bigger, the largest dimension will correspond to the number provided in `targetSize`, and the smaller
 * dimension will be calculated respecting the aspect ratio of the original image.
 * If set to `null` the targetSize will not be considered at all.
 * @param croppingSetting A member of [CUIPhotoProcessorCroppingSetting] that defines how to crop the image.
 */
data class CUIImageProcessorConfiguration(
    val targetSize: Size? = Size(1920, 1080),
    val croppingSetting: CUIPhotoProcessorCroppingSetting = CUIPhotoProcessorCroppingSetting.NONE
)
