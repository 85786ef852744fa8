package com.branerix.android.commonui.serversettings

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager

import androidx.navigation.NavController

import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeDecodingResult
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeFormat
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeScannerActivityCore
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeScannerConfiguration
import com.branerix.android.commonui.core.utilities.CUICustomContext
import com.branerix.android.commonui.serversettings.data.CUIServerSettingsConfiguration
import com.branerix.android.commonui.serversettings.utilities.CUIServerSettingsInjectorUtils

/**
 * Create a delegate to scan a QR code and create a server from the content of the QR code.
 *
 * It will bootstrap the QR code scanner activity as well as create a server from it.
 */
class CUIServerSettingsScanQRCodeDelegate(
    private val serverSettingsConfiguration: CUIServerSettingsConfiguration,
    private val customContext: CUICustomContext
) {
    /**
     * The two request codes must differ so a permission result is never mistaken for the scanner's
     * activity result and vice versa.
     */
    companion object {
        private const val PERMISSION_REQUEST_CODE = 426
        const val QR_CODE_REQUEST_CODE = 425
    }

    /** Scan the QR Code for the client settings */
    fun scanQRCode() {
        CUIBarcodeScannerActivityCore.askForPermissionOrLaunchBarcodeScannerActivity(
            customContext,
            serverSettingsConfiguration.scanQRCodeActivityClass,
            PERMISSION_REQUEST_CODE,
            createBarcodeScannerConfiguration(),
            QR_CODE_REQUEST_CODE
        )
    }


    /**
     * This method should be called when android sends a request result with the given [requestCode].
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty grantResults array means the request was interrupted, so it counts as a
            // refusal rather than a grant.
            if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // Permission is now held, so calling scanQRCode again goes straight to launching
                // the scanner activity.
                scanQRCode()
            } else {
                CUIBarcodeScannerActivityCore.onUserRefusedPermissions(
                    customContext,
                    createBarcodeScannerConfiguration()
                )
            }
        }
    }

    /**
     * This method should be called from the [onActivityResult] callback of the Activity.
     */
    fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        activity: Activity,
        navController: NavController
    ) {
        // When the QR Code activity returns with a Result, create a new server and
        // immediately navigate to the Detail Server. The values from the QR
        // Code will be pre-filled in the form.
        if (requestCode == QR_CODE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // The decoded result travels under the "Results" extra; the whole Intent is also
            // passed on so the server can be built from any other extras it carries.
            val qrCodeResult = data.getParcelableExtra<CUIBarcodeDecodingResult>("Results")
            // A missing or unreadable result leaves the user on the current screen without
            // navigating.
            if (qrCodeResult != null) {
                val delegate = CUIServerSettingsInjectorUtils.provideServerSettingsDelegate(activity)
                navController.navigate(
                    CUIServerSettingsMainFragmentDirections.actionCUIServerSettingsMainFragmentToCUIServerSettingsDetailFragment(
                        delegate.createServerFromQRCode(qrCodeResult, data),
                        true,
                        serverSettingsConfiguration
                    )
                )
            }
        }
    }

    /**
     * The same configuration is built for launching and for the refusal path, so both show the
     * same formats and FLAG_SECURE setting.
     */
    private fun createBarcodeScannerConfiguration(): CUIBarcodeScannerConfiguration {
        // Only QR codes are accepted; the code may come from the camera or from an image.
        return CUIBarcodeScannerConfiguration(
            listOf(CUIBarcodeFormat.QR_CODE),
            enableFlagSecure = this.serverSettingsConfiguration.shouldEnableFlagSecure
        )
    }
}
