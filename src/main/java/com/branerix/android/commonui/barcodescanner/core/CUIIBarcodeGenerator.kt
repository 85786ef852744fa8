package com.branerix.android.commonui.barcodescanner.core

import android.app.Application
import android.graphics.Bitmap
import android.util.Size
import com.branerix.android.commonui.barcodescanner.core.utils.CUIResult

/**
 * Produces barcode bitmaps from strings. Both overloads treat size as a hint, so callers must be
 * ready for a larger bitmap when the encoder's minimum doesn't fit. Failures come back through
 * CUIResult instead of exceptions. A Warning means the content can't be encoded in the chosen
 * format, for example characters the format doesn't allow. An Error means the implementation
 * itself can't run because of permissions or missing resources. The second overload also takes a
 * generator configuration, which covers only part of what the scanner configuration supports.
 * Implementations may reject formats they don't handle.
 */
interface CUIIBarcodeGenerator {

    /**
     * Encodes a string into a barcode as a bitmap. The barcode image will be the minimum size to
     * satisfy the encoder settings. Depending on the type of the barcode selected and the algorithms used by support
     * library, such minimum size may not fit on the [size]. In such case the bitmap returned
     * may be bigger than [size].
     * @param [appContext] the application's context
     * @param [content] the string to encode as a barcode
     * @param [format] this implementation may not be implemented to handle all barcode formats
     * @param [size] target size of the generated barcode. this is a hint only and there is no guarantee that the generated barcode will have the specified size.
     * @return If the barcode type is supported by the implementation and the contents are suitable for the barcode then an enclosure with a bitmap
     * barcode will be returned. If encoding fails, then due to an error in the barcode contents a [CUIResult.Warning] will be
     * returned. If the implementation cannot run due to insufficient permissions or availability
     * of the required resources then a [CUIResult.Error] will be returned.
     */
    fun generateBarcode(appContext: Application, content : String, format: CUIBarcodeFormat, size: Size) : CUIResult<Bitmap>

    /**
     * Encodes a string into a barcode as a bitmap. The barcode image will be the minimum size to
     * satisfy the encoder settings. Depending on the type of the barcode selected and the algorithms used by support
     * library, such minimum size may not fit on the [size]. In such case the bitmap returned
     * may be bigger than [size].
     * @param [appContext] the application's context
     * @param [content] the string to encode as a barcode
     * @param [format] this implementation may not be implemented to handle all barcode formats
     * @param [config] controls how the barcode is generated. This configuration supports a subset of the features supported by the scanner.
     * @param [size] target size of the generated barcode. this is a hint only and there is no guarantee that the generated barcode will have the specified size.
     * @return If the barcode type is supported by the implementation and the contents are suitable for the barcode then an enclosure with a bitmap
     * barcode will be returned. If encoding fails, then due to an error in the barcode contents a [CUIResult.Warning] will be
     * returned. If the implementation cannot run due to insufficient permissions or availability
     * of the required resources then a [CUIResult.Error] will be returned.
     */
    fun generateBarcode(appContext: Application, content : String, format: CUIBarcodeFormat, config: CUIBarcodeGeneratorConfiguration, size: Size) : CUIResult<Bitmap>
}
