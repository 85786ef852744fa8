/*
 * Translates between the scanner's own types and ZXing's decoder types. Outbound, a
 * CUIBarcodeScannerConfiguration becomes a ZXing hint map, with each CUIBarcodeFormat mapped to
 * ZXing's BarcodeFormat. Inbound, a decoded Result, or an array of them, becomes CUIBarcode values
 * carrying the text, the detected points and the format mapped back. Every function here is a
 * stateless extension, so they can be called in any order.
 */
package com.branerix.android.commonui.barcodescanner

import android.graphics.PointF

import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType
import com.google.zxing.Result
import com.google.zxing.ResultPoint
import com.branerix.android.commonui.barcodescanner.core.CUIBarcode
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeFormat
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeScannerConfiguration
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeSource

@Suppress("SameParameterValue")
internal fun CUIBarcodeScannerConfiguration.toZXingHintFormat(source: CUIBarcodeSource): Map<DecodeHintType, *> =
    mutableMapOf<DecodeHintType, Any>().apply {
        // Each hint key is added only when its setting is present or true, so an unset option
        // leaves ZXing's own default in force instead of writing an explicit false or null.
        possibleFormats?.let { put(DecodeHintType.POSSIBLE_FORMATS, it.toZXingListOfFormats()) }
        if (isPureBarcode(source)) {
            put(DecodeHintType.PURE_BARCODE, true)
        }
        if (tryHarder) {
            put(DecodeHintType.TRY_HARDER, true)
        }
        // A null characterSet adds no key, so the decoder chooses the text encoding itself.
        characterSet?.let { put(DecodeHintType.CHARACTER_SET, it) }
    }

internal fun Result.toCUIBarcodeResult(): CUIBarcode {
    // The positions may be fewer than the points ZXing reported, because toCUILocations drops null
    // entries.
    return CUIBarcode(
        text = text,
        barcodePositions = resultPoints.toCUILocations(),
        format = barcodeFormat.toCUIBarcodeFormat()
    )
}

/**
 * Wrapping the single result in a one-element array gives single and multiple decodes the same
 * Array<CUIBarcode> return type.
 */
internal fun Result.toCUIBarcodeResults(): Array<CUIBarcode> = arrayOf(toCUIBarcodeResult())
/**
 * Output keeps the input's order and size, so an empty array yields an empty array.
 */
internal fun Array<Result>.toCUIBarcodeResults(): Array<CUIBarcode> =
    Array(this.size) { i: Int -> this[i].toCUIBarcodeResult() }

private fun List<CUIBarcodeFormat>.toZXingListOfFormats(): List<BarcodeFormat?> {
    return this.map { it.toZXingFormat() }
}

// Formats without a ZXing counterpart map to null
internal fun CUIBarcodeFormat.toZXingFormat(): BarcodeFormat? {
    return when (this) {
        CUIBarcodeFormat.AZTEC -> BarcodeFormat.AZTEC
        CUIBarcodeFormat.CODABAR -> BarcodeFormat.CODABAR
        CUIBarcodeFormat.CODE_39 -> BarcodeFormat.CODE_39
        CUIBarcodeFormat.CODE_93 -> BarcodeFormat.CODE_93
        CUIBarcodeFormat.CODE_128 -> BarcodeFormat.CODE_128
        CUIBarcodeFormat.DATA_MATRIX -> BarcodeFormat.DATA_MATRIX
        CUIBarcodeFormat.EAN_8 -> BarcodeFormat.EAN_8
        CUIBarcodeFormat.EAN_13 -> BarcodeFormat.EAN_13
        CUIBarcodeFormat.ITF -> BarcodeFormat.ITF
        CUIBarcodeFormat.MAXICODE -> BarcodeFormat.MAXICODE
        CUIBarcodeFormat.PDF_417 -> BarcodeFormat.PDF_417
        CUIBarcodeFormat.QR_CODE -> BarcodeFormat.QR_CODE
        CUIBarcodeFormat.RSS_14 -> BarcodeFormat.RSS_14
        CUIBarcodeFormat.RSS_EXPANDED -> BarcodeFormat.RSS_EXPANDED
        CUIBarcodeFormat.UPC_A -> BarcodeFormat.UPC_A
        CUIBarcodeFormat.UPC_E -> BarcodeFormat.UPC_E
        CUIBarcodeFormat.UPC_EAN_EXTENSION -> BarcodeFormat.UPC_EAN_EXTENSION
        else -> null
    }
}

private fun BarcodeFormat.toCUIBarcodeFormat(): CUIBarcodeFormat {
    // With no else branch, this when expression must name every BarcodeFormat constant to compile.
    // For the seventeen formats listed it is the exact inverse of toZXingFormat.
    return when (this) {
        BarcodeFormat.AZTEC -> CUIBarcodeFormat.AZTEC
        BarcodeFormat.CODABAR -> CUIBarcodeFormat.CODABAR
        BarcodeFormat.CODE_39 -> CUIBarcodeFormat.CODE_39
        BarcodeFormat.CODE_93 -> CUIBarcodeFormat.CODE_93
        BarcodeFormat.CODE_128 -> CUIBarcodeFormat.CODE_128
        BarcodeFormat.DATA_MATRIX -> CUIBarcodeFormat.DATA_MATRIX
        BarcodeFormat.EAN_8 -> CUIBarcodeFormat.EAN_8
        BarcodeFormat.EAN_13 -> CUIBarcodeFormat.EAN_13
        BarcodeFormat.ITF -> CUIBarcodeFormat.ITF
        BarcodeFormat.MAXICODE -> CUIBarcodeFormat.MAXICODE
        BarcodeFormat.PDF_417 -> CUIBarcodeFormat.PDF_417
        BarcodeFormat.QR_CODE -> CUIBarcodeFormat.QR_CODE
        BarcodeFormat.RSS_14 -> CUIBarcodeFormat.RSS_14
        BarcodeFormat.RSS_EXPANDED -> CUIBarcodeFormat.RSS_EXPANDED
        BarcodeFormat.UPC_A -> CUIBarcodeFormat.UPC_A
        BarcodeFormat.UPC_E -> CUIBarcodeFormat.UPC_E
        BarcodeFormat.UPC_EAN_EXTENSION -> CUIBarcodeFormat.UPC_EAN_EXTENSION
    }
}

/**
 * Keeps ZXing's point order and count, which vary by format (for example two end points for 1D
 * codes, three or four for 2D), so callers must not assume four corners. Points that ZXing leaves
 * null, as for a partly detected PDF417 code, are left out.
 */
private fun Array<out ResultPoint?>.toCUILocations(): Array<PointF> =
    filterNotNull().map { point -> PointF(point.x, point.y) }.toTypedArray()
