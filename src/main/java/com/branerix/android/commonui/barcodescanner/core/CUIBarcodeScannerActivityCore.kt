/*
 * Hosts a camera-and-gallery barcode scanning screen and the static helpers other screens use to
 * request camera permission and launch it. Callers use the companion functions, which check or
 * request the camera permission and then start a concrete subclass with the configuration, theme
 * and extras packed into the intent. In onCreate the activity reads those extras, builds the
 * Fotoapparat camera and the subclass's scanner, and wires view model observers that start or stop
 * the camera, show the progress overlay and enable the flashlight. Camera frames flow through
 * processFrame and gallery images through onActivityResult and the view model. Both end in
 * onBarcodesDetected, onBarcodeNotFound or an error dialog.
 */
package com.branerix.android.commonui.barcodescanner.core

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Size
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.branerix.android.commonui.core.utilities.CUICustomContext
import com.branerix.android.commonui.core.utilities.CUIEventObserver
import com.branerix.android.commonui.core.utilities.photoprocessor.CUIImageProcessorConfiguration
import com.branerix.android.commonui.core.utilities.photoprocessor.CUIImageUtils
import com.branerix.android.commonui.tooltip.CUIITooltip
import com.branerix.android.commonui.tooltip.CUIITooltipController
import com.branerix.android.commonui.tooltip.CUISohoTooltipController
import com.branerix.android.commonui.tooltip.CUITooltipConfig

import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.preview.Frame
import io.fotoapparat.selector.back
import io.fotoapparat.selector.external
import io.fotoapparat.selector.firstAvailable
import io.fotoapparat.selector.front
import io.fotoapparat.selector.off
import io.fotoapparat.selector.torch
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView

/**
 * Subclasses supply the decoder through createBarcodeScanner and decide what a detection means
 * through onBarcodesDetected. Their Boolean return controls whether scanning resumes.
 */
abstract class CUIBarcodeScannerActivityCore : FragmentActivity(), ActivityCompat.OnRequestPermissionsResultCallback {

    companion object {
        private const val INTENT_KEY_CONFIGURATION = "configuration"
        private const val INTENT_THEME_ID = "theme ID"
        /**
         * Used both as the image picker request code and as the storage permission request code,
         * so onActivityResult and onRequestPermissionsResult both filter on it.
         */
        private const val REQUEST_CODE_PICK_IMAGE = 314

        /**
         * Activity entry point, wrapped in CUICustomContext so the same logic serves activities
         * and fragments.
         */
        fun askForPermissionOrLaunchBarcodeScannerActivity(
            sourceActivity: Activity,
            barcodeScannerActivityClass: Class<out CUIBarcodeScannerActivityCore>,
            permissionRequestCode: Int,
            configuration: CUIBarcodeScannerConfiguration = CUIBarcodeScannerConfiguration(),
            requestCode: Int? = null,
            themeId: Int? = null,
            customExtras: Bundle? = null
        ) {
            askForPermissionOrLaunchBarcodeScannerActivity(
                CUICustomContext(sourceActivity),
                barcodeScannerActivityClass,
                permissionRequestCode,
                configuration,
                requestCode,
                themeId,
                customExtras
            )
        }

        /**
         * Fragment entry point, wrapped in CUICustomContext so permission requests and launches go
         * through the fragment.
         */
        fun askForPermissionOrLaunchBarcodeScannerActivity(
            sourceFragment: Fragment,
            barcodeScannerActivityClass: Class<out CUIBarcodeScannerActivityCore>,
            permissionRequestCode: Int,
            configuration: CUIBarcodeScannerConfiguration = CUIBarcodeScannerConfiguration(),
            requestCode: Int? = null,
            themeId: Int? = null,
            customExtras: Bundle? = null
        ) {
            askForPermissionOrLaunchBarcodeScannerActivity(
                CUICustomContext(sourceFragment),
                barcodeScannerActivityClass,
                permissionRequestCode,
                configuration,
                requestCode,
                themeId,
                customExtras
            )
        }

        /**
         * Launches straight away when the device has no camera or the permission is already
         * granted. For example, a device without FEATURE_CAMERA_ANY skips the request, and the
         * scanner then falls back to the image picker in onCreate. Otherwise this only requests
         * the permission and does not launch. The caller must handle the result under
         * permissionRequestCode and call this again, or onUserRefusedPermissions.
         */
        fun askForPermissionOrLaunchBarcodeScannerActivity(
            source: CUICustomContext,
            barcodeScannerActivityClass: Class<out CUIBarcodeScannerActivityCore>,
            permissionRequestCode: Int,
            configuration: CUIBarcodeScannerConfiguration = CUIBarcodeScannerConfiguration(),
            requestCode: Int? = null,
            themeId: Int? = null,
            customExtras: Bundle? = null
        ) {
            val context = source.context
            if (deviceSupportsCamera(context) && ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.CAMERA
                ) != PERMISSION_GRANTED
            ) {
                // When a rationale is due, the request is sent only after the user taps OK. The
                // dialog has no cancel button, but dismissing it sends no request.
                if (source.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    AlertDialog.Builder(context)
                        .setTitle(R.string.cui_barcode_permission_title)
                        .setMessage(
                            context.getString(
                                R.string.cui_barcode_specific_permission_message,
                                configuration.getReadableFormatName(context)
                            )
                        )
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            requestCameraPermissionsAndLaunchBarcodeScannerActivity(
                                source,
                                permissionRequestCode
                            )
                        }
                        .show()
                } else {
                    requestCameraPermissionsAndLaunchBarcodeScannerActivity(
                        source,
                        permissionRequestCode
                    )
                }
            } else {
                val intent = Intent(context, barcodeScannerActivityClass)
                setIntentConfiguration(intent, configuration, themeId, customExtras)
                // Without a request code, the caller receives no result from the scanner.
                if (requestCode == null) {
                    source.startActivity(intent)
                } else {
                    source.startActivityForResult(intent, requestCode)
                }
            }
        }

        fun onUserRefusedPermissions(sourceFragment: Fragment, configuration: CUIBarcodeScannerConfiguration) {
            onUserRefusedPermissions(
                CUICustomContext(sourceFragment),
                configuration
            )
        }

        fun onUserRefusedPermissions(sourceActivity: Activity, configuration: CUIBarcodeScannerConfiguration) {
            onUserRefusedPermissions(
                CUICustomContext(sourceActivity),
                configuration
            )
        }

        /**
         * A false rationale after a refusal is treated as the "don't ask again" state, so the only
         * way forward offered is the app's system settings page. When a rationale would still be
         * shown, nothing happens here.
         */
        fun onUserRefusedPermissions(source: CUICustomContext, configuration: CUIBarcodeScannerConfiguration) {
            if (!source.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                val context = source.context
                AlertDialog.Builder(context)
                    .setTitle(R.string.cui_barcode_permission_title)
                    .setMessage(
                        context.getString(
                            R.string.cui_barcode_specific_permission_message_after_do_not_ask,
                            configuration.getReadableFormatName(context)
                        )
                    )
                    .setPositiveButton(R.string.cui_barcode_permission_go_to_settings) { _, _ ->
                        source.startActivity(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:${context.packageName}")
                            )
                        )
                    }
                    .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .show()
            }
        }

        /**
         * True for any camera, front, back or external, matching the lenses Fotoapparat may pick
         * in onCreate.
         */
        private fun deviceSupportsCamera(context: Context) =
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)


        /**
         * The configuration goes in as a Serializable extra, which onCreate reads back with
         * getSerializable. Custom extras are merged last, so a custom key equal to "configuration"
         * or "theme ID" replaces the value written here.
         */
        fun setIntentConfiguration(
            activityIntent: Intent,
            configuration: CUIBarcodeScannerConfiguration,
            themeId: Int?,
            extras: Bundle?
        ) {
            activityIntent.putExtra(
                INTENT_KEY_CONFIGURATION,
                configuration
            )
            // A null theme writes nothing, and onCreate reads the missing key as 0, meaning no
            // theme change.
            themeId?.let {
                activityIntent.putExtra(
                    INTENT_THEME_ID,
                    it
                )
            }
            extras?.let {
                activityIntent.putExtras(it)
            }
        }

        private fun requestCameraPermissionsAndLaunchBarcodeScannerActivity(
            context: CUICustomContext,
            permissionRequest: Int
        ) {
            // The result arrives at the caller, not at this activity, because the request is made
            // through the source context.
            context.requestPermissions(arrayOf(Manifest.permission.CAMERA), permissionRequest)
        }
    }

    /**
     * Not referenced by any other member.
     */
    private val cameraResultHandler = Handler()
    /**
     * Guards start and stop so Fotoapparat is never started twice or stopped while idle. Repeated
     * view model events are therefore harmless.
     */
    private var fotoapparatStarted = false
    /**
     * Set while one camera frame is being decoded, so any further frames are dropped until a
     * callback clears it. Readable within the module but written only here.
     */
    internal var processingFrame = false
        private set
    private lateinit var viewModel: CUIBarcodeScannerActivityViewModel
    private lateinit var scannerConfiguration: CUIBarcodeScannerConfiguration
    private lateinit var fotoapparat: Fotoapparat
    private lateinit var cameraConfiguration: CameraConfiguration
    private lateinit var barcodeScanner: CUIIBarcodeScanner

    private val tooltipController: CUIITooltipController = CUISohoTooltipController()
    private var tooltip: CUIITooltip? = null

    /**
     * Mirrors the flash mode last applied through onFlashlightClicked. It starts off.
     */
    private var torchEnabled = false

    abstract fun createBarcodeScanner(scannerConfiguration: CUIBarcodeScannerConfiguration): CUIIBarcodeScanner
    abstract fun onBarcodesDetected(
        result: CUIBarcodeDecodingResult,
        messageCallback: (
            messageType: CUITooltipConfig.Type,
            messageText: String?,
            initialDelay: Int?,
            duration: Int?
        ) -> Unit
    ): Boolean

    /**
     * For camera frames this shows nothing and returns true, so frame scanning resumes at once.
     * For gallery images it returns true straight away while the dialog is still open. OK reopens
     * the picker; Cancel or back closes the screen only when there is no camera to fall back to.
     */
    open fun onBarcodeNotFound(
        source: CUIBarcodeSource, messageCallback: (
            messageType: CUITooltipConfig.Type,
            messageText: String?,
            initialDelay: Int?,
            duration: Int?
        ) -> Unit
    ): Boolean {
        if (source == CUIBarcodeSource.BITMAP) {
            AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.cui_barcode_invalid_image_title)
                .setMessage(
                    getString(R.string.cui_barcode_specific_invalid_image_message,
                        scannerConfiguration.getReadableFormatName(this))
                )
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    pickImage()
                }
                .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                    cancelIfDeviceDoesntSupportCamera()
                }
                .setOnCancelListener {
                    cancelIfDeviceDoesntSupportCamera()
                }
                .setCancelable(true)
                .show()
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or absent configuration extra falls back to the default configuration, so a
        // plain Intent also works.
        scannerConfiguration = intent?.extras?.getSerializable(INTENT_KEY_CONFIGURATION)
                as CUIBarcodeScannerConfiguration? ?: CUIBarcodeScannerConfiguration()
        // FLAG_SECURE is added before any content is set, so screenshots and recents previews are
        // blocked from the first frame.
        if (scannerConfiguration.enableFlagSecure) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        val themeId = intent.getIntExtra(INTENT_THEME_ID, 0)
        // 0 stands for no theme, because getIntExtra returns it when the key is absent. The theme
        // is applied before setContentView so the layout inflates with it.
        if (themeId != 0) {
            setTheme(themeId)
        }
        setContentView(R.layout.cui_barcode_scanner)
        // The flashlight stays disabled until the cameraSupportsFlashlight observer reports true
        // after the camera has started.
        findViewById<ImageView>(R.id.light_icon).isEnabled = false
        viewModel = ViewModelProvider(this).get(CUIBarcodeScannerActivityViewModel::class.java)
        // Gallery decoding results arrive here. Each branch clears the gallery decoding flag only
        // when the subclass hook returns true. A missing result is treated as an error, and error
        // is then assumed non-null.
        viewModel.decodeFromImageData.observe(
            this,
            CUIEventObserver { result ->
                result.result?.let {
                    // Gallery results count as detected only when the list is non-empty. The
                    // camera path applies the same check, so an empty list from a frame goes to
                    // onBarcodeNotFound.
                    if (it.detectedBarcodes?.isNotEmpty() == true) {
                        if (onBarcodesDetected(it, this::showMessage)) {
                            viewModel.setDecodingGalleryImage(false)
                        }
                    } else {
                        if (onBarcodeNotFound(it.source, this::showMessage)) {
                            viewModel.setDecodingGalleryImage(false)
                        }
                    }
                } ?: showErrorMessage(result.error!!) {
                    viewModel.setDecodingGalleryImage(false)
                    cancelIfDeviceDoesntSupportCamera()
                }
            })
        // Shows the progress overlay while a gallery image is being picked or decoded.
        viewModel.decodingGalleryImage.observe(
            this,
            Observer { decodingGalleryImage ->
                findViewById<FrameLayout>(R.id.progress_bar_wrapper).visibility =
                    if (decodingGalleryImage) View.VISIBLE else View.GONE
            })
        viewModel.cameraSupportsFlashlight.observe(
            this,
            Observer { cameraSupportsFlashlight ->
                if (cameraSupportsFlashlight) {
                    // The click listener is attached only once support is confirmed. A later false
                    // value disables the icon but keeps the listener.
                    findViewById<ImageView>(R.id.light_icon).isEnabled = true
                    findViewById<ImageView>(R.id.light_icon).setOnClickListener {
                        onFlashlightClicked()
                    }
                } else {
                    findViewById<ImageView>(R.id.light_icon).isEnabled = false
                }
            }
        )
        disableRotationAnimation()
        // The frame processor is fixed here. onFlashlightClicked copies this configuration, so the
        // processor survives flash changes.
        cameraConfiguration = CameraConfiguration(frameProcessor = this::processFrame)
        fotoapparat = Fotoapparat(
            context = this,
            view = findViewById<CameraView>(R.id.camera_view),
            focusView = findViewById<FocusView>(R.id.focus_view),
            lensPosition = firstAvailable(
                back(),
                front(),
                external()
            ),
            cameraConfiguration = cameraConfiguration,
            scaleType = ScaleType.CenterCrop
        )
        // Created after the configuration is read, because the subclass builds the scanner from
        // it.
        barcodeScanner = createBarcodeScanner(scannerConfiguration)
        findViewById<ImageView>(R.id.choose_from_image).setOnClickListener {
            pickImage()
        }
        findViewById<ImageView>(R.id.close_button).setOnClickListener {
            // The close button always reports RESULT_CANCELED, whatever was scanned before.
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        // The camera only runs when the view model's fotoapparatInUse event says so. Without a
        // camera, the gallery picker opens immediately and that observer is never registered.
        if (deviceSupportsCamera(this)) {
            viewModel.fotoapparatInUse.observe(
                this,
                CUIEventObserver { fotoapparatInUse ->
                    if (fotoapparatInUse) startFotoapparat() else stopFotoapparat()
                }
            )
        } else {
            pickImage()
        }
    }

    /**
     * Used after a failed or cancelled gallery attempt. With a camera the user returns to live
     * scanning; without one there is nothing left to do, so the screen closes as cancelled.
     */
    internal fun cancelIfDeviceDoesntSupportCamera() {
        if (!deviceSupportsCamera(this)) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    /**
     * Capabilities are checked only after start, once a lens has been opened.
     */
    private fun startFotoapparat() {
        if (!fotoapparatStarted) {
            fotoapparatStarted = true
            fotoapparat.start()
            viewModel.checkCameraCapabilities(fotoapparat)
        }
    }

    private fun stopFotoapparat() {
        if (fotoapparatStarted) {
            fotoapparatStarted = false
            fotoapparat.stop()
        }
    }

    /**
     * Toggles between torch and off. For example, from off, one tap stores torch, pushes the new
     * configuration to the running camera, and swaps the icon and description to the "turn off"
     * resources. A second tap reverses all three.
     */
    internal fun onFlashlightClicked() {
        val iconResource: Int
        val stringResource: Int
        if (torchEnabled) {
            torchEnabled = false
            // The var is reassigned so the next copy starts from the current state, not from the
            // original configuration.
            cameraConfiguration = cameraConfiguration.copy(flashMode = off())
            iconResource = R.drawable.cui_flashlight_turn_on
            stringResource = R.string.cui_barcode_turn_on_flashlight
        } else {
            torchEnabled = true
            cameraConfiguration = cameraConfiguration.copy(flashMode = torch())
            iconResource = R.drawable.cui_flashlight_turn_off
            stringResource = R.string.cui_barcode_turn_off_flashlight
        }
        fotoapparat.updateConfiguration(cameraConfiguration)
        findViewById<ImageView>(R.id.light_icon).setImageDrawable(
            getDrawable(iconResource)
        )
        findViewById<ImageView>(R.id.light_icon).setContentDescription(
            getString(stringResource)
        )
    }

    /**
     * Also makes the window fullscreen. Crossfade replaces the default rotation animation, and the
     * attributes must be reassigned for the change to apply.
     */
    private fun disableRotationAnimation() {
        val params = window?.attributes
        window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if (params != null) {
            params.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_CROSSFADE
            window?.attributes = params
        }
    }

    /**
     * Called for each preview frame. A frame is skipped while another is decoding or while a
     * gallery image is being decoded. Otherwise the gate closes and stays closed until the
     * callback reopens it.
     */
    private fun processFrame(frame: Frame) {
        if (!processingFrame) {
            if (!viewModel.isDecodingGalleryImage) {
                processingFrame = true
                barcodeScanner.decodeBarcode(applicationContext, frame.toCUINV21Frame()) { asyncDecodingResult ->
                    val dataIfNotHandled = asyncDecodingResult.dataIfNotHandled
                    // A missing payload, or a gallery decode that started in the meantime,
                    // discards the frame result and reopens the gate.
                    if (dataIfNotHandled != null && !viewModel.isDecodingGalleryImage) {
                        dataIfNotHandled.result?.let {
                            if (it.detectedBarcodes?.isNotEmpty() == true) {
                                // If the subclass returns false, processingFrame stays true and
                                // every later frame is dropped, which stops live scanning without
                                // stopping the camera.
                                if (onBarcodesDetected(it, this::showMessage)) {
                                    processingFrame = false
                                }
                            } else {
                                if (onBarcodeNotFound(it.source, this::showMessage)) {
                                    processingFrame = false
                                }
                            }
                        } ?: showErrorMessage(dataIfNotHandled.error!!) {
                            finish()
                        }
                    } else {
                        processingFrame = false
                    }
                }
            }
        }
    }

    /**
     * OK and cancel both run onDismissAction exactly once each way, so callers can rely on cleanup
     * after either.
     */
    internal fun showErrorMessage(error: String, onDismissAction: () -> Unit) {
        AlertDialog
            .Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.cui_core_general_error_title)
            .setMessage(error)
            .setCancelable(true)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
                onDismissAction()
            }
            .setOnCancelListener {
                it.dismiss()
                onDismissAction()
            }
            .show()
    }

    /**
     * Copies width and height into an android.util.Size and passes the image and rotation through,
     * so the scanner does not depend on Fotoapparat types.
     */
    private fun Frame.toCUINV21Frame(): CUINV21Frame {
        return CUINV21Frame(
            size = Size(
                size.width,
                size.height
            ),
            image = image,
            rotation = rotation
        )
    }

    /**
     * Shows one tooltip at a time, centred in barcode_wrapper, with optional delay and duration.
     * Repeating the text of a tooltip that is still showing does nothing, so per-frame callbacks
     * do not restart it. A null text dismisses and clears the current tooltip.
     */
    internal fun showMessage(
        messageType: CUITooltipConfig.Type,
        messageText: String?,
        delay: Int?,
        duration: Int?
    ) {
        messageText?.let {
            tooltip?.let {
                if (it.config.text == messageText && !it.isDismissed()) {
                    return
                }
            }
            tooltipController.createTooltip(
                CUITooltipConfig.Builder()
                    .setText(messageText)
                    .setType(messageType)
                    .setParent(findViewById<ConstraintLayout>(R.id.barcode_wrapper))
                    .setPosition(
                        Point(
                            findViewById<ConstraintLayout>(R.id.barcode_wrapper).width / 2,
                            findViewById<ConstraintLayout>(R.id.barcode_wrapper).height / 2
                        )
                    )
                    .build()
            ).let { tooltip ->
                tooltip.schedule(delay, duration)
                // The new tooltip is scheduled before the old one is dismissed. After this line,
                // the field always refers to the latest tooltip.
                this.tooltip?.dismiss()
                this.tooltip = tooltip
            }
        } ?: run {
            tooltip?.dismiss()
            tooltip = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the image picker result is handled. Any other request code falls through to the
        // superclass.
        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK with no data URI is handled like a cancelled pick.
                if (data?.data == null) {
                    viewModel.setDecodingGalleryImage(false)
                    cancelIfDeviceDoesntSupportCamera()
                }
                data?.data?.let {
                    viewModel.processDataUri(
                        barcodeScanner,
                        applicationContext,
                        it,
                        CUIImageProcessorConfiguration()
                    )
                }
            } else {
                // A cancelled pick clears the progress overlay and keeps the screen only if a
                // camera is available.
                viewModel.setDecodingGalleryImage(false)
                cancelIfDeviceDoesntSupportCamera()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the storage permission requested by requestStoragePermissionsAndLaunchFilePicker is
        // handled. The camera permission was requested by the launching screen.
        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            // An empty grantResults array, as when a request is interrupted, counts as a refusal.
            if (grantResults.isNotEmpty() && grantResults[0] == PERMISSION_GRANTED) {
                pickImage()
            } else {
                // Only a "don't ask again" refusal gets a settings dialog. A plain refusal shows
                // nothing and leaves the picker closed.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                ) {
                    AlertDialog.Builder(this)
                        .setTitle(R.string.cui_barcode_storage_permission_title)
                        .setMessage(
                            getString(R.string.cui_barcode_specific_storage_permission_message_after_do_not_ask,
                                scannerConfiguration.getReadableFormatName(this))
                        )
                        .setPositiveButton(R.string.cui_barcode_permission_go_to_settings) { _, _ ->
                            startActivity(
                                Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:$packageName")
                                )
                            )
                        }
                        .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .show()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Reports visibility to the view model, which can then decide through fotoapparatInUse
        // whether the camera should run.
        viewModel.setActivityStarted(true)
    }

    override fun onStop() {
        super.onStop()
        viewModel.setActivityStarted(false)
        // The camera is stopped directly as well as reported, so it never runs while the screen is
        // hidden.
        stopFotoapparat()
    }

    /**
     * With permission, the picker is opened and the gallery decoding flag is set only if it
     * actually launched. That flag pauses camera frame decoding. Without permission, the storage
     * request is made first, and the permission callback calls this again on a grant.
     */
    private fun pickImage() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PERMISSION_GRANTED
        ) {
            if (CUIImageUtils.pickImage(CUICustomContext(this), REQUEST_CODE_PICK_IMAGE)) {
                viewModel.setDecodingGalleryImage(true)
            }
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
            ) {
                AlertDialog.Builder(this)
                    .setTitle(R.string.cui_barcode_storage_permission_title)
                    .setMessage(
                        getString(R.string.cui_barcode_specific_storage_permission_message,
                            scannerConfiguration.getReadableFormatName(this))
                    )
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        requestStoragePermissionsAndLaunchFilePicker()
                    }
                    .show()
            } else {
                requestStoragePermissionsAndLaunchFilePicker()
            }
        }
    }

    /**
     * The result comes back through onRequestPermissionsResult under REQUEST_CODE_PICK_IMAGE.
     */
    private fun requestStoragePermissionsAndLaunchFilePicker() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            REQUEST_CODE_PICK_IMAGE
        )
    }
}
