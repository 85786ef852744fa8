package com.branerix.android.commonui.barcodescanner.core.utils

import android.content.Context
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeScannerConfiguration
import com.branerix.android.commonui.barcodescanner.core.R

/**
 * Returns a formatted version of the value determined by [CUIBarcodeScannerConfiguration.possibleFormats].
 *
 * The purpose of this extension function is to return a user friendly string that can be displayed to explain
 * to the user the type of barcode he or she is scanning.
 */
internal fun CUIBarcodeScannerConfiguration.getBarcodeName(context: Context) : String =
     context.getString(this.possibleFormats?.let { possibleFormats ->
        val stringRes = if (possibleFormats.size == 1) {
            // Only a single configured format gets its own readable name; with several formats the
            // generic barcode string is used instead.
            possibleFormats[0].readableName
        } else
            null

        // A null or empty format list falls through to the generic barcode string as well.
        stringRes ?: R.string.cui_barcode
    } ?: R.string.cui_barcode)
