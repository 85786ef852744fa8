package com.branerix.android.commonui.barcodescanner.core

import android.util.Size

/**
 * Class representing a data frame from a camera in the NV21 format.
 * @param [image] frame bytes
 * @param [size] frame size
 * @param [rotation] value in degrees
 */
data class CUINV21Frame(
    val size: Size,
    val image: ByteArray,
    val rotation: Int
) {


    /**
     * Rotates the frame so that the size of the frame is height x width instead
     * of width x height. Only works when [rotation] is exactly 90 degrees or 270 degrees
     * otherwise returns this
     * @return the rotated frame or this
     */
    fun maybeRotateFrame(): CUINV21Frame {
        // The output holds width*height bytes and takes its values from the first width*height
        // bytes of image. Width and height swap, and rotation is reset to 0 so the result isn't
        // rotated again.
        return if (rotation == 90) {
            val rotatedData = ByteArray(size.width * size.height)
            for (y in 0 until size.height) {
                for (x in 0 until size.width)
                    // Clockwise turn. For a 4x2 frame, pixel (x=0, y=0) lands at index (4-0-1)*2+0
                    // = 6 in the new 2x4 frame.
                    rotatedData[(size.width - x - 1) * size.height + y] =
                        image[x + y * size.width]
            }
            CUINV21Frame(Size(size.height, size.width), rotatedData, 0)
        } else
            if (rotation == 270) {
                val rotatedData = ByteArray(size.width * size.height)
                for (y in 0 until size.height) {
                    for (x in 0 until size.width)
                        // Opposite turn. For a 4x2 frame, pixel (x=0, y=0) lands at index
                        // 0*2+2-0-1 = 1.
                        rotatedData[x * size.height + size.height - y - 1] =
                            image[x + y * size.width]
                }
                CUINV21Frame(Size(size.height, size.width), rotatedData, 0)
            } else
                this
    }
}
