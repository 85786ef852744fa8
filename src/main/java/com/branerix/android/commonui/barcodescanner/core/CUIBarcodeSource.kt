package com.branerix.android.commonui.barcodescanner.core

/**
 * Chooses which pure-barcode flag the scanner configuration applies.
 */
enum class CUIBarcodeSource {
    //valid barcodes are mostly lines, with the aspect ratio of the barcode being significant
    CAMERA,
    //by default valid barcodes aren't just lines, the aspect ratio is less important.
    BITMAP
}
