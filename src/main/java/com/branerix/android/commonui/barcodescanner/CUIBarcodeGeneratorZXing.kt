/*
 * Turns text into a barcode bitmap; both public overloads funnel into one encoder and differ only
 * in whether a configuration supplies hints and colours. The encoded bit matrix is copied pixel by
 * pixel into an ARGB bitmap of the requested size. Encoding failures are returned as a CUIResult
 * with a localized message instead of being thrown.
 */
package com.branerix.android.commonui.barcodescanner

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Size
import com.google.zxing.WriterException
import com.google.zxing.MultiFormatWriter
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeFormat
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeGeneratorConfiguration
import com.branerix.android.commonui.barcodescanner.core.CUIIBarcodeGenerator
import com.branerix.android.commonui.barcodescanner.core.utils.CUIResult

/**
 * Implements the [CUIIBarcodeGenerator] interface using the ZXing library.
 *
 * @see [CUIIBarcodeGenerator]
 */
class CUIBarcodeGeneratorZXing : CUIIBarcodeGenerator {
    override fun generateBarcode(
        appContext: Application,
        content: String,
        format: CUIBarcodeFormat,
        size: Size
    ): CUIResult<Bitmap> {
        // Passing no configuration means no encode hints and black-on-white output.
        return generateBarcodeInternal(appContext, content, format, null, size)
    }

    override fun generateBarcode(
        appContext: Application,
        content: String,
        format: CUIBarcodeFormat,
        config: CUIBarcodeGeneratorConfiguration,
        size: Size
    ): CUIResult<Bitmap> {
        return generateBarcodeInternal(appContext, content, format, config, size)
    }

    /**
     * Encodes with MultiFormatWriter, which picks the writer for the format; a format it cannot
     * encode surfaces as an exception and becomes an error result.
     */
    private fun generateBarcodeInternal(
        appContext: Application,
        content: String,
        format: CUIBarcodeFormat,
        config: CUIBarcodeGeneratorConfiguration?,
        size: Size
    ): CUIResult<Bitmap> {
        return try {
            val writer = MultiFormatWriter()
            val bitMatrix = writer.encode(
                content, format.toZXingFormat(), size.width, size.height, config?.toZXingHintFormat()
            )

            // A null configuration or null colour falls back to black bars on a white background.
            val barcodeColor = config?.barcodeColor ?: Color.BLACK
            val backgroundColor = config?.backgroundColor ?: Color.WHITE
            val bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
            // Loops over the requested size one setPixel call at a time; a 200x100 request makes
            // 20,000 calls.
            for (x in 0 until size.width) {
                for (y in 0 until size.height) {
                    bitmap.setPixel(x, y, if (bitMatrix[x, y]) barcodeColor else backgroundColor)
                }
            }
            CUIResult(bitmap)
        } catch (e: WriterException) {
            createErrorResult(format, e, appContext)
        } catch (e: IllegalArgumentException) {
            createErrorResult(format, e, appContext)
        }
    }

    /**
     * Builds the message from the generic generator error string, using the format's readable name
     * or the generic barcode name when it has none. It appends the exception's localized message
     * on a new line when one exists.
     */
    private fun createErrorResult(
        format: CUIBarcodeFormat,
        e: java.lang.Exception,
        appContext: Application
    ): CUIResult<Bitmap> = CUIResult(
        (appContext.getString(
            R.string.cui_barcode_specific_generator_error,
            appContext.getString(format.readableName ?: R.string.cui_barcode)
        ).let {
            if (e.localizedMessage != null) "$it\n${e.localizedMessage}" else it
        }
                )
    )
}
