/*
 * Holds the outcome of one decoding attempt: an optional array of detected barcodes plus the
 * source it came from, and moves it through a Parcel. writeToParcel writes the array and then the
 * source name, and CREATOR reads them back in that same order. equals and hashCode compare the
 * array's contents, not its reference.
 */
package com.branerix.android.commonui.barcodescanner.core

import android.os.Parcel
import android.os.Parcelable

import java.util.Arrays

/**
 * Represents a barcode decoding result.
 *
 * @property detectedBarcodes The detected barcodes if any (i.e. if the decoding was successful or not).
 * @property source The source where the decoding was performed.
 */
data class CUIBarcodeDecodingResult(
        val detectedBarcodes: Array<CUIBarcode>?,
        val source: CUIBarcodeSource
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<CUIBarcodeDecodingResult> {
        /**
         * A null array written by writeTypedArray comes back as null, so "no barcodes" survives
         * the round trip. A missing source string falls back to CAMERA.
         */
        override fun createFromParcel(parcel: Parcel) = CUIBarcodeDecodingResult(
                parcel.createTypedArray(CUIBarcode.CREATOR),
                CUIBarcodeSource.valueOf(
                        parcel.readString() ?: CUIBarcodeSource.CAMERA.name
                )
        )

        override fun newArray(size: Int): Array<CUIBarcodeDecodingResult?> = arrayOfNulls(size)
    }

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.run {
            writeTypedArray(detectedBarcodes, 0)
            writeString(source.name)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CUIBarcodeDecodingResult

        // A null array equals only another null array, never an empty one.
        if (detectedBarcodes != null) {
            if (other.detectedBarcodes == null) return false
            if (!Arrays.equals(detectedBarcodes, other.detectedBarcodes)) return false
        } else if (other.detectedBarcodes != null) return false
        if (source != other.source) return false

        return true
    }

    override fun hashCode(): Int {
        // A null array hashes to 0, which keeps the hash consistent with equals.
        var result = detectedBarcodes?.let { Arrays.hashCode(it) } ?: 0
        result = 31 * result + source.hashCode()
        return result
    }

    override fun describeContents() = 0
}
