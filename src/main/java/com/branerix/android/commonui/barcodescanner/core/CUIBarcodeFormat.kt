package com.branerix.android.commonui.barcodescanner.core

/**
 * Represents the formats supported by the Common UI barcode scanner feature, used to restrict the list of barcode formats
 * that are recognized by the feature.
 *
 * @property formatIn2D Indicates if the format is considered 2D. Defaults to false.
 * @property readableName The readable name of the format.
 */
@Suppress("UNUSED")
enum class CUIBarcodeFormat(
        val formatIn2D: Boolean = false,
        val readableName: Int? = null
) {
    /**
     * Only the 2D formats carry a readable name resource, and readableName is null for all the
     * others.
     */
    AZTEC(true, R.string.cui_barcode_aztec),
    CODABAR,
    CODE_39,
    CODE_93,
    CODE_128,
    DATA_MATRIX(true, R.string.cui_barcode_data_matrix),
    EAN_8,
    EAN_13,
    ITF,
    MAXICODE(true, R.string.cui_barcode_maxicode),
    PDF_417,
    QR_CODE(true, R.string.cui_barcode_qr_code),
    RSS_14,
    RSS_EXPANDED,
    UPC_A,
    UPC_E,
    UPC_EAN_EXTENSION,
    UNKNOWN_FORMAT
}
