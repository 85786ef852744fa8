package com.branerix.android.commonui.barcodescanner.core

import android.content.Context
import android.net.Uri
import com.branerix.android.commonui.core.utilities.CUIAsynchronousResultKt
import com.branerix.android.commonui.core.utilities.CUIEvent
import com.branerix.android.commonui.core.utilities.photoprocessor.CUIImageProcessorConfiguration
import java.io.BufferedInputStream
import java.io.File

/**
 * Asynchronous barcode decoding from four kinds of source: a file, a stream factory, a Uri or a
 * raw NV21 camera frame. Every overload reports back through the listener, wrapped in a CUIEvent,
 * instead of returning a value. Implementations aren't reentrant, so don't start a new decode
 * while one is still running on the same instance. The stream overload takes a factory instead of
 * a stream because the stream it returns is consumed. Each call to the factory must return a fresh
 * stream, which lets the image be loaded more than once without holding it in memory. Per the file
 * and stream docs, the Android implementation should be started from a background thread.
 * Otherwise camera frames are handled on the same thread and the camera stops.
 */
interface CUIIBarcodeScanner {
    /**
     * Tries to scan a barcode from an image data.
     *
     * Note: Current implementations of this interface don't support reentrancy! On the
     * Android implementation make sure to always initialise this from a background thread or else
     * interlacing camera frames will be handled in the same thread killing the camera.
     * @param [applicationContext] Application's [Context]
     * @param [configuration] barcode format(s) to detect and other settings
     * @param [file]  the [File] on device file supposed to contain the barcode.
     * @param [listener] Called on one or had no valid barcode detected.
     */
    fun decodeBarcode(
        applicationContext: Context,
        configuration: CUIImageProcessorConfiguration,
        file: File,
        listener: ((CUIEvent<CUIAsynchronousResultKt<CUIBarcodeDecodingResult>>) -> Unit)
    )

    /**
     * Tries to scan a barcode from an image data.
     *
     * Note: Current implementations of this interface don't support reentrancy! On the
     * Android implementation make sure to always initialise this from a background thread or else
     * interlacing camera frames will be handled in the same thread killing the camera.
     * @param [applicationContext] Application's [Context]
     * @param [configuration] barcode format(s) to detect and other settings
     * @param [inputStreamGenerator]  a function to generate a [BufferedInputStream] supposed to contain the barcode.
     * The [BufferedInputStream] will be consumed by this method.
     * Make sure to generate a new stream as this is the most memory efficient way of loading an image.
     * @param [listener] Called on one or had no valid barcode detected.
     */
    fun decodeBarcode(
        applicationContext: Context,
        configuration: CUIImageProcessorConfiguration,
        inputStreamGenerator: () -> BufferedInputStream?,
        listener: ((CUIEvent<CUIAsynchronousResultKt<CUIBarcodeDecodingResult>>) -> Unit)
    )

    /**
     * Tries to scan a barcode from an image data.
     *
     * @param [applicationContext] Application's [Context]
     * @param [configuration] barcode format(s) to detect and other settings
     * @param [dataUri]  the [Uri] supposed to contain the barcode.
     * @param [listener] Called on one or had no valid barcode detected.
     */
    fun decodeBarcode(
        applicationContext: Context,
        configuration: CUIImageProcessorConfiguration,
        dataUri: Uri,
        listener: ((CUIEvent<CUIAsynchronousResultKt<CUIBarcodeDecodingResult>>) -> Unit)
    )

    /**
     * Tries to scan a barcode from an image data.
     *
     * @param applicationContext Application's [Context]
     * @param frame a usable camera frame on which to scan a barcode
     * @param listener receives the [CUIBarcodeDecodingResult]
     */
    fun decodeBarcode(
        applicationContext: Context,
        frame: CUINV21Frame,
        listener: ((CUIEvent<CUIAsynchronousResultKt<CUIBarcodeDecodingResult>>) -> Unit)
    )
}
