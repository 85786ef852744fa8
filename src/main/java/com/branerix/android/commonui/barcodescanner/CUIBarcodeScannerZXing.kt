package com.branerix.android.commonui.barcodescanner

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.ByQuadrantReader
import com.google.zxing.multi.GenericMultipleBarcodeReader
import com.google.zxing.multi.MultipleBarcodeReader
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeDecodingResult
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeScannerConfiguration
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeSource
import com.branerix.android.commonui.barcodescanner.core.CUIIBarcodeScanner
import com.branerix.android.commonui.barcodescanner.core.CUINV21Frame
import com.branerix.android.commonui.core.utilities.CUIAsynchronousResultKt
import com.branerix.android.commonui.core.utilities.CUIEvent
import com.branerix.android.commonui.core.utilities.photoprocessor.CUIImageProcessorConfiguration
import com.branerix.android.commonui.core.utilities.photoprocessor.CUIImageUtils
import java.io.BufferedInputStream
import java.io.File
import java.lang.ref.WeakReference

/**
 * ZXing implementation of [CUIIBarcodeScanner].
 * @param configuration Barcode scanner configuration
 */
class CUIBarcodeScannerZXing(private val configuration: CUIBarcodeScannerConfiguration) :
    CUIIBarcodeScanner {

    private val barcodeReaderHintsCamera =
        configuration.toZXingHintFormat(CUIBarcodeSource.CAMERA)
    private val barcodeReaderHintsBitmap =
        configuration.toZXingHintFormat(CUIBarcodeSource.BITMAP)
    /**
     * Kept and reused so each camera frame does not have to build and configure a new reader.
     */
    private val singleBarcodeReaderCamera = MultiFormatReader().apply {
        setHints(barcodeReaderHintsCamera)
    }
    private val singleBarcodeReaderBitmap = MultiFormatReader().apply {
        setHints(barcodeReaderHintsBitmap)
    }
    /**
     * Shared by both sources. Its hints come from each decodeMultiple call, not from the reader
     * itself.
     */
    private val multiBarcodeReader: MultipleBarcodeReader = GenericMultipleBarcodeReader(ByQuadrantReader(MultiFormatReader()))

    private val backgroundHandler: Handler
    private val uiHandler = Handler(Looper.getMainLooper())

    override fun decodeBarcode(
        applicationContext: Context,
        configuration: CUIImageProcessorConfiguration,
        dataUri: Uri,
        listener: (CUIEvent<CUIAsynchronousResultKt<CUIBarcodeDecodingResult>>) -> Unit
    ) {
        // Wraps the stream in a BufferedInputStream only when it is not one already. The generator
        // yields null when the resolver cannot open the URI.
        decodeBarcode(applicationContext, configuration, {
            applicationContext.contentResolver.openInputStream(dataUri)?.let { if (it is BufferedInputStream) it else BufferedInputStream(it, 8192) }
        }, listener)
    }

    override fun decodeBarcode(
        applicationContext: Context,
        configuration: CUIImageProcessorConfiguration,
        file: File,
        listener: (CUIEvent<CUIAsynchronousResultKt<CUIBarcodeDecodingResult>>) -> Unit
    ) {
        decodeBarcode(applicationContext, configuration, {
            file.inputStream().let { if (it is BufferedInputStream) it else BufferedInputStream(it, 8192) }
        }, listener)
    }

    override fun decodeBarcode(
        applicationContext: Context,
        configuration: CUIImageProcessorConfiguration,
        inputStreamGenerator: () -> BufferedInputStream?,
        listener: (CUIEvent<CUIAsynchronousResultKt<CUIBarcodeDecodingResult>>) -> Unit
    ) {
        (ProcessBitmapTask(
            WeakReference(applicationContext),
            listener,
            inputStreamGenerator,
            configuration,
            this.configuration.tryHarder,
            if (this.configuration.scanMultipleBarcodes) ::decodeMultiple else ::decodeSingle
        )).execute()
    }

    class ProcessBitmapTask(
        private val applicationContext: WeakReference<Context>,
        private val listener: (CUIEvent<CUIAsynchronousResultKt<CUIBarcodeDecodingResult>>) -> Unit,
        private val inputStreamGenerator: () -> BufferedInputStream?,
        private val configuration: CUIImageProcessorConfiguration,
        private val tryHarder: Boolean = true,
        private val decoder: (BinaryBitmap, CUIBarcodeSource, Boolean?) -> CUIAsynchronousResultKt<CUIBarcodeDecodingResult>
    ) : AsyncTask<Void, Void, CUIAsynchronousResultKt<CUIBarcodeDecodingResult>>() {

        /**
         * Returns null when the context has been collected, and onPostExecute then reports an
         * empty BITMAP result instead of an error. Throws when image processing yields neither an
         * image nor an error.
         */
        override fun doInBackground(vararg params: Void?): CUIAsynchronousResultKt<CUIBarcodeDecodingResult>? = applicationContext.get()?.let { context ->
            // Get the processed image
            val imageResult = CUIImageUtils.processImage(
                context,
                configuration,
                inputStreamGenerator
            )

            imageResult.result?.let { image ->
                // TODO Improve performance by avoiding calling getPixels of Bitmap
                val intArray = IntArray(image.width * image.height)
                image.getPixels(intArray, 0, image.width, 0, 0, image.width, image.height)
                var barcodeResult = decoder(
                    BinaryBitmap(HybridBinarizer(RGBLuminanceSource(image.width, image.height, intArray))),
                    CUIBarcodeSource.BITMAP,
                    null
                )

                // Retries only when decoding finished without an error and found nothing. A
                // non-null error, or a null result, skips the padded pass.
                if (barcodeResult.result.let { it != null && it.detectedBarcodes == null } && tryHarder) {
                    // No barcode found, add a white padding and try again without pure barcode mode
                    val width = image.width + 400
                    val height = image.height + 400
                    val padded = IntArray(width * height) { Color.WHITE }
                    // Offsets the copy by 200 rows and 200 columns so the image sits centred in
                    // the 400-pixel larger white canvas. Example: a 1000x800 image becomes
                    // 1400x1200, and its first pixel lands at index 200 * 1400 + 200 = 280200.
                    image.getPixels(padded, 200 * width + 200, width, 0, 0, image.width, image.height)
                    // Passes false so pure-barcode mode is forced off for the padded image,
                    // whatever the configured image hint says.
                    barcodeResult = decoder(
                        BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, padded))),
                        CUIBarcodeSource.BITMAP,
                        false
                    )
                }

                // Free memory
                image.recycle()
                // This value becomes the task result, and is delivered to the listener on the main
                // thread by onPostExecute.
                barcodeResult
            } ?: imageResult.error?.let { errorMessage ->
                CUIAsynchronousResultKt<CUIBarcodeDecodingResult>(error = errorMessage)
            } ?: throw NullPointerException()
        }

        /**
         * A null result only happens when the context is gone, and it is reported as an empty
         * BITMAP decode.
         */
        override fun onPostExecute(result: CUIAsynchronousResultKt<CUIBarcodeDecodingResult>?) {
            listener(
                CUIEvent(result
                    ?: CUIAsynchronousResultKt(result = CUIBarcodeDecodingResult(null, CUIBarcodeSource.BITMAP)))
            )
        }
    }

    /**
     * The background thread is started once per process, shared by all scanner instances, and
     * backs every camera-frame decode.
     */
    init {
        backgroundHandler = sharedBackgroundHandler
    }

    private companion object {
        private val sharedBackgroundHandler: Handler by lazy {
            val barcodeScannerBackgroundThread = HandlerThread("ZXing scanner background thread")
            barcodeScannerBackgroundThread.start()
            Handler(barcodeScannerBackgroundThread.looper)
        }
    }

    /**
     * Decodes the barcode(s) in the provided frame
     * @param applicationContext Application context
     * @param frame Frame to be processed to detect the barcode(s)
     * @param listener Callback when the barcode(s) have been detected or a failure occurred
     */
    override fun decodeBarcode(
        applicationContext: Context,
        frame: CUINV21Frame,
        listener: (CUIEvent<CUIAsynchronousResultKt<CUIBarcodeDecodingResult>>) -> Unit) {
        // All camera frames are decoded one after another on the single background thread. This
        // also serialises use of the shared camera reader.
        backgroundHandler.post {
            // Read image and decode barcode
            val data = if (configuration.contains1DFormats) frame.maybeRotateFrame() else frame
            val size = data.size
            // Uses the full frame with no crop and no horizontal flip, sized from the possibly
            // rotated data.
            val source = PlanarYUVLuminanceSource(data.image, size.width, size.height, 0, 0, size.width, size.height, false)
            val bitmap = BinaryBitmap(HybridBinarizer(source))
            val decodeResult = if (configuration.scanMultipleBarcodes) {
                decodeMultiple(bitmap, CUIBarcodeSource.CAMERA)
            } else {
                decodeSingle(bitmap, CUIBarcodeSource.CAMERA)
            }

            // Return the result on the main thread
            uiHandler.post {
                listener(CUIEvent(decodeResult))
            }
        }
    }

    /**
     * Decode the barcode of a bitmap
     * @param binaryBitmap Binarized bitmap
     * @param source Source of the barcode(s)
     * @param overridePureBarcode [DecodeHintType.PURE_BARCODE] is set to this value, unless set to null
     * @return Result of the decoding task
     */
    private fun decodeSingle(
        binaryBitmap: BinaryBitmap,
        source: CUIBarcodeSource,
        overridePureBarcode: Boolean? = null
    ): CUIAsynchronousResultKt<CUIBarcodeDecodingResult> {
        return try {
            // Get and configure the reader, decode the barcode
            val reader = overridePureBarcode?.let {
                MultiFormatReader().apply {
                    setHints(getOverriddenHints(source, it))
                }
            } ?: getSingleReader(source)
            // decodeWithState keeps the hints already set on the reader instead of resetting them
            // for each call.
            val result = reader.decodeWithState(binaryBitmap)
            CUIAsynchronousResultKt(CUIBarcodeDecodingResult(detectedBarcodes = result.toCUIBarcodeResults(), source = source))
        } catch (e: NotFoundException) {
            // A NotFoundException with a message becomes an error result. Without a message it
            // becomes a successful result whose barcode list is null, which is what the padded
            // retry checks for.
            e.localizedMessage?.let {
                CUIAsynchronousResultKt<CUIBarcodeDecodingResult>(error = it)
            } ?: CUIAsynchronousResultKt(CUIBarcodeDecodingResult(detectedBarcodes = null, source = source))
        }
    }

    /**
     * Decode the barcodes of a bitmap, falling back to [decodeSingle] when none is found
     * @param binaryBitmap Binarized bitmap
     * @param source Source of the barcode(s)
     * @param overridePureBarcode [DecodeHintType.PURE_BARCODE] is set to this value, unless set to null
     * @return Result of the decoding task
     */
    private fun decodeMultiple(
        binaryBitmap: BinaryBitmap,
        source: CUIBarcodeSource,
        overridePureBarcode: Boolean? = null
    ): CUIAsynchronousResultKt<CUIBarcodeDecodingResult> {
        // Configure the reader, decode the barcode
        val hints = overridePureBarcode?.let {
            getOverriddenHints(source, it)
        } ?: getHints(source)
        return try {
            // The hints are passed on each call because the multi reader's inner MultiFormatReader
            // is built without any.
            CUIAsynchronousResultKt(CUIBarcodeDecodingResult(multiBarcodeReader.decodeMultiple(binaryBitmap, hints)?.toCUIBarcodeResults(), source))
        } catch (e: NotFoundException) {
            // When no group of barcodes is found, this falls back to a single decode with the same
            // source and pure-barcode override, so the result shape stays the same.
            decodeSingle(binaryBitmap, source, overridePureBarcode)
        }
    }

    /**
     * Get the barcode reader hints with [DecodeHintType.PURE_BARCODE] overridden
     * @param source Source of the barcode(s)
     * @param overridePureBarcode [DecodeHintType.PURE_BARCODE] is set to this value
     * @return Barcode reader hints
     */
    private fun getOverriddenHints(
        source: CUIBarcodeSource,
        overridePureBarcode: Boolean
    ) = configuration.run {
        // Only the pure-barcode flag for the given source is changed, on a copy. The stored
        // configuration is left as it is.
        when (source) {
            CUIBarcodeSource.CAMERA -> copy(pureBarcodeCamera = overridePureBarcode)
            CUIBarcodeSource.BITMAP -> copy(pureBarcodeBitmap = overridePureBarcode)
        }
    }.toZXingHintFormat(source)

    /**
     * Get the proper reader
     * @param source Source of the barcode(s)
     * @return Barcode reader for the source
     */
    private fun getSingleReader(source: CUIBarcodeSource) = when (source) {
        CUIBarcodeSource.CAMERA -> singleBarcodeReaderCamera
        CUIBarcodeSource.BITMAP -> singleBarcodeReaderBitmap
    }

    /**
     * Get the proper hints
     * @param source Source of the barcode(s)
     * @return Barcode reader hints for the source
     */
    private fun getHints(source: CUIBarcodeSource) = when (source) {
        CUIBarcodeSource.CAMERA -> barcodeReaderHintsCamera
        CUIBarcodeSource.BITMAP -> barcodeReaderHintsBitmap
    }
}
