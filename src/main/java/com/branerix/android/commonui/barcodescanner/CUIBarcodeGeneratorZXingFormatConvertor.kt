/*
 * Converts a generator configuration into a ZXing encode-hint map, adding CHARACTER_SET or MARGIN
 * only when that field is set, so an all-null configuration yields an empty map.
 */
package com.branerix.android.commonui.barcodescanner

import com.google.zxing.EncodeHintType
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeGeneratorConfiguration

internal fun CUIBarcodeGeneratorConfiguration.toZXingHintFormat(): Map<EncodeHintType, *> {
    return mutableMapOf<EncodeHintType, Any>().apply {
        val charset = charset
        if (charset != null) {
            this[EncodeHintType.CHARACTER_SET] = charset
        }

        val margin = margin
        if (margin != null) {
            this[EncodeHintType.MARGIN] = margin
        }
    }
}
