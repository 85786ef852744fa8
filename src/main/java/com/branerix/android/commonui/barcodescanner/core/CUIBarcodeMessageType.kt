package com.branerix.android.commonui.barcodescanner.core

/**
 * Represents the type of message one could send to the Common UI barcode scanner feature.
 */
enum class CUIBarcodeMessageType {
    // Neutral message
    INFO,

    // Warning message
    WARNING,

    // Error message
    ERROR
}
