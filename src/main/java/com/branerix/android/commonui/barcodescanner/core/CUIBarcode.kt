package com.branerix.android.commonui.barcodescanner.core

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable

import java.util.Arrays

/**
 * Represents a barcode with its text and actual format.
 *
 * @property text The original contents of the barcode.
 * @property barcodePositions The positions of the barcode points relative to the original image.
 * @property format The format of the barcode.
 */
data class CUIBarcode(val text: String, val barcodePositions: Array<PointF>, val format: CUIBarcodeFormat) : Parcelable {

    companion object CREATOR : Parcelable.Creator<CUIBarcode> {
        /**
         * Fields are read back in the order writeToParcel writes them: text, positions, format
         * name. A null text becomes "", null positions an empty array, and a missing format name
         * falls back to QR_CODE.
         */
        override fun createFromParcel(parcel: Parcel) = CUIBarcode(
                parcel.readString() ?: "",
                parcel.createTypedArray(PointF.CREATOR) ?: emptyArray(),
                CUIBarcodeFormat.valueOf(
                        parcel.readString() ?: CUIBarcodeFormat.QR_CODE.name
                )
        )

        override fun newArray(size: Int): Array<CUIBarcode?> = arrayOfNulls(size)
    }

    /**
     * A null parcel is ignored, so nothing is written.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.run {
            writeString(text)
            writeTypedArray(barcodePositions, 0)
            writeString(format.name)
        }
    }

    /**
     * Arrays are compared by content, because the generated data class equality would compare
     * array references.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CUIBarcode

        if (text != other.text) return false
        if (!Arrays.equals(barcodePositions, other.barcodePositions)) return false
        if (format != other.format) return false

        return true
    }

    /**
     * Uses a content hash of the positions array so that equal barcodes by equals() also hash
     * equally.
     */
    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + Arrays.hashCode(barcodePositions)
        result = 31 * result + format.hashCode()
        return result
    }

    override fun describeContents() = 0
}
