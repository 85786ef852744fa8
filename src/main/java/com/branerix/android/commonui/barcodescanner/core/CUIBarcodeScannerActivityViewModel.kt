package com.branerix.android.commonui.barcodescanner.core

import android.content.Context
import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

import com.branerix.android.commonui.core.utilities.CUIAsynchronousResultKt
import com.branerix.android.commonui.core.utilities.CUIEvent
import com.branerix.android.commonui.core.utilities.photoprocessor.CUIImageProcessorConfiguration

import io.fotoapparat.Fotoapparat
import io.fotoapparat.parameter.Flash

/**
 * Represents a view model to be used by the Common UI barcode scanner activity.
 */
class CUIBarcodeScannerActivityViewModel : ViewModel() {

    /**
     * Gets the LiveData which is updated whenever a data URI is processed.
     */
    private val decodeFromImageDataInternal = MutableLiveData<CUIEvent<CUIAsynchronousResultKt<CUIBarcodeDecodingResult>>>()
    /**
     * Results are wrapped in CUIEvent so that a re-subscribing observer can tell an already
     * handled result apart from a new one.
     */
    val decodeFromImageData: LiveData<CUIEvent<CUIAsynchronousResultKt<CUIBarcodeDecodingResult>>> = decodeFromImageDataInternal

    /**
     * Gets the LiveData which is updated when the activity has started (its onStart method is called).
     */
    private val activityStartedInternal = MutableLiveData<Boolean>()
    private val decodingGalleryImageInternal = MutableLiveData<Boolean>()

    /**
     * Gets the LiveData which is updated when a gallery image is being decoded.
     */
    val decodingGalleryImage: LiveData<Boolean> = decodingGalleryImageInternal

    /**
     * Gets the LiveData which indicates if the Fotoapparat is in use (active and displayed).
     */
    private val fotoapparatInUseInternal = MediatorLiveData<CUIEvent<Boolean>>()
    /**
     * This value is recomputed whenever either the started flag or the gallery flag changes.
     */
    val fotoapparatInUse: LiveData<CUIEvent<Boolean>> = fotoapparatInUseInternal

    /**
     * Gets the LiveData which indicates if the camera supports flash light (torch mode).
     */
    private val cameraSupportsFlashlightInternal = MutableLiveData<Boolean>()
    val cameraSupportsFlashlight: LiveData<Boolean> = cameraSupportsFlashlightInternal

    // Gets a value indicating whether the barcode scanner is analyzing a gallery image.
    val isDecodingGalleryImage get() = decodingGalleryImage.value ?: false

    /**
     * Either source may fire before the other has a value. An unset counterpart counts as not
     * started or not decoding.
     */
    init {
        // Use the MediatorLiveData component, based on the value of two other LiveData to do some evaluation
        // on if Fotoapparat is in use or not. It is ONLY in use when activity is started and when a gallery image
        // IS NOT analyzed.
        fotoapparatInUseInternal.addSource(activityStartedInternal,
                object : Observer<Boolean> {
                    override fun onChanged(t: Boolean?) {
                        // The started value must be non-null here, or the !! throws. Only
                        // setActivityStarted writes it, with a non-null Boolean.
                        fotoapparatInUseInternal.value = CUIEvent(t!! && decodingGalleryImage.value != true)
                    }
                })

        fotoapparatInUseInternal.addSource(decodingGalleryImageInternal,
                object : Observer<Boolean> {
                    override fun onChanged(t: Boolean?) {
                        // The decoding value must be non-null here, or the !! throws. Only
                        // setDecodingGalleryImage writes it, with a non-null Boolean.
                        fotoapparatInUseInternal.value = CUIEvent(activityStartedInternal.value == true && !t!!)
                    }
                })
    }

    /**
     * This method updates the value to indicate whether a gallery image is currently being decoded or not.
     * @param decoding Whether a gallery image is already being decoded or not.
     */
    fun setDecodingGalleryImage(decoding: Boolean) {
        // Uses setValue, so this must be called on the main thread. It also re-evaluates
        // fotoapparatInUse.
        decodingGalleryImageInternal.value = decoding
    }

    /**
     * Sets the activityStartedInternal value.
     * @param started Whether the activity is started or not.
     */
    fun setActivityStarted(started: Boolean) {
        // Uses setValue, so this must be called on the main thread. It also re-evaluates
        // fotoapparatInUse.
        activityStartedInternal.value = started
    }

    /**
     * Analyzes the specified data from an image URI (e.g. selected from the device photo gallery)
     * via the specified barcode scanner.
     *
     * @param barcodeScanner The barcode scanner to use for extracting the barcode data.
     * @param applicationContext The Android application context, e.g. Android activity base context or Fragment context.
     * @param dataUri The data Uri obtained from the device photo gallery.
     * @param configuration The configuration applied to the image, for example rotation and scaling factor.
     */
    fun processDataUri(
            barcodeScanner: CUIIBarcodeScanner,
            applicationContext: Context,
            dataUri: Uri,
            configuration: CUIImageProcessorConfiguration) {
        // The scanner's callback posts via setValue, so it is expected to be invoked on the main
        // thread.
        barcodeScanner.decodeBarcode(applicationContext, configuration, dataUri, decodeFromImageDataInternal::setValue)
    }

    /**
     * Checks the specified [Fotoapparat] capabilities and, among other things, check whether it supports flash light (torch mode).
     *
     * @param fotoapparat The [Fotoapparat] instance to check.
     */
    fun checkCameraCapabilities(fotoapparat: Fotoapparat) {
        // The capability query runs only once, while no answer has been stored yet. Calls made
        // before the first answer arrives can still start extra queries.
        if (cameraSupportsFlashlight.value == null) {
            fotoapparat.getCapabilities().whenAvailable {
                // Missing capabilities or flash modes are reported as no torch support.
                cameraSupportsFlashlightInternal.value = it?.flashModes?.contains(Flash.Torch) == true
            }
        }
    }
}
