package com.branerix.android.commonui.barcodescanner.core

/**
 * Represents a configuration used to generate a bitmap for a barcode.
 *
 * @property charset The charset to use for encoding.
 * @property margin The white space to use for encoding.
 * @property backgroundColor The background color used for encoding, in android.graphics.Color format.
 * @property barcodeColor The barcode color used for encoding, in android.graphics.Color format.
 */
data class CUIBarcodeGeneratorConfiguration(
        val charset: String? = null,
        val margin: Int? = null,
        val barcodeColor: Int? = null,
        val backgroundColor: Int? = null
) {
    /**
     * All four fields may be null, and two nulls in the same field count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CUIBarcodeGeneratorConfiguration) return false

        return charset == other.charset &&
                margin == other.margin &&
                barcodeColor == other.barcodeColor &&
                backgroundColor == other.backgroundColor
    }

    /**
     * Each null field contributes 0, so a configuration with every field null hashes to 0.
     */
    override fun hashCode(): Int {
        var result = charset?.hashCode() ?: 0
        result = 31 * result + (margin?.hashCode() ?: 0)
        result = 31 * result + (barcodeColor?.hashCode() ?: 0)
        result = 31 * result + (backgroundColor?.hashCode() ?: 0)
        return result
    }
}
