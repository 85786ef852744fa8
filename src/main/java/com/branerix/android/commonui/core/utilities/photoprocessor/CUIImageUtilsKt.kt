@file:JvmName("CUIImageUtilsKt")

package com.branerix.android.commonui.core.utilities.photoprocessor

import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Size

/**
 * Rotates the Bitmap by the angle provided.
 * @param rotation Angle rotation, clockwise.
 * @return The rotated bitmap.
 */
fun Bitmap.rotate(rotation: Int): Bitmap {
    val matrix = Matrix()
    // Rotating about the origin is fine because createBitmap translates the result into the new
    // bounds, swapping width and height for 90 and 270.
    matrix.postRotate(rotation.toFloat())
    // The last argument enables bilinear filtering for the transformed pixels.
    return Bitmap.createBitmap(this, 0, 0, this.width, this.height, matrix, true)
}

/**
 * Flips the original bitmap.
 * @param horizontal If true, then will be flipped horizontally.
 * @param vertical If true, then will be flipped vertically.
 * @return The flipped bitmap.
 */
fun Bitmap.flip(horizontal: Boolean, vertical: Boolean): Bitmap {
    val matrix = Matrix()
    // A scale of -1 mirrors across the axis; createBitmap shifts the mirrored result back into
    // positive coordinates.
    matrix.preScale(if (horizontal) -1f else 1f, if (vertical) -1f else 1f)
    return Bitmap.createBitmap(this, 0, 0, this.width, this.height, matrix, true)
}

/**
 * Crops the original Size from the center if either of its dimensions is bigger than the provided `targetSize`, representing a target size.
 * The new Size can have smaller dimensions than the provided new size if the dimensions of the original Size are smaller than the provided `targetSize`.
 *
 * @param targetSize The new size that where the Size object should be centrally cropped into.
 * @return The new size if its dimensions are bigger than the provided `targetSize`, or the original if none of the dimension are larger than the `targetSize`.
 */
fun Size.centerCrop(targetSize: Size): Size {
    return if (this.width <= targetSize.width && this.height <= targetSize.height) {
        this
    } else if (this.width.toFloat() / this.height.toFloat() > targetSize.width.toFloat() / targetSize.height.toFloat()) {
        Size(
            Math.round(this.width * (targetSize.height.toFloat() / this.height.toFloat())),
            targetSize.height
        )
    } else {
        Size(
            targetSize.width,
            Math.round(this.height * (targetSize.width.toFloat() / this.width.toFloat()))
        )
    }
}
