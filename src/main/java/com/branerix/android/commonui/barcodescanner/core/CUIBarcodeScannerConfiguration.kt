package com.branerix.android.commonui.barcodescanner.core

import android.content.Context
import java.io.Serializable

/**
 * Class controlling the behaviour of [CUIIBarcodeScanner] when scanning barcodes. Not all
 * options and settings are supported on all implementations of [CUIIBarcodeScanner]. Check the
 * documentation of the [CUIIBarcodeScanner] implementation that you are using.
 * @property [possibleFormats] list of barcode formats that the barcode scanner should look for. Default load only QR code. Set this to null to let the barcode scanner detect all supported formats.
 * @property [tryHarder] Turning this on has a performance impact but will force the barcode scanner to do more aggressive work to detect barcodes.
 * @property [characterSet] Try passing the character encoding like UTF_8.
 * @property [scanMultipleBarcodes] set this to true if you want the algorithm to detect if there are multiple barcodes in a given image.
 * @property [enableFlagSecure] prevent screen capturing. Having this feature disabled is a security risk.
 */
data class CUIBarcodeScannerConfiguration(
    val possibleFormats: List<CUIBarcodeFormat>? = listOf(CUIBarcodeFormat.QR_CODE),
    val pureBarcodeBitmap: Boolean = true,
    val pureBarcodeCamera: Boolean = false,
    val tryHarder: Boolean = true,
    val characterSet: String? = null,
    val scanMultipleBarcodes: Boolean = true,
    val enableFlagSecure: Boolean = true
) : Serializable {

    /**
     * A null format list means every supported format may be scanned, so 1D formats are assumed
     * present. An empty list yields false.
     */
    val contains1DFormats = possibleFormats?.any { format -> !format.formatIn2D } ?: true

    /**
     * The when is exhaustive over the enum, so adding a new source won't compile until this maps
     * it to a flag.
     */
    fun isPureBarcode(source: CUIBarcodeSource): Boolean {
        return when (source) {
            CUIBarcodeSource.CAMERA -> pureBarcodeCamera
            CUIBarcodeSource.BITMAP -> pureBarcodeBitmap
        }
    }

    fun getReadableFormatName(context: Context): String {
        var titleId = R.string.cui_barcode
        // Only a single-format configuration gets a specific title. Null, empty or multi-format
        // lists fall back to the generic barcode string.
        if (possibleFormats != null && possibleFormats.size == 1) {
            // A format without a readable name keeps the generic title, so the result is never
            // null.
            titleId = possibleFormats[0].readableName ?: titleId
        }
        return context.getString(titleId)
    }

}
