/*
 * A scanner activity base that fixes the scanning engine to the ZXing-based scanner and leaves the
 * rest of the scanner flow to CUIBarcodeScannerActivityCore. Its only override is final, so
 * subclasses cannot swap the engine but must still supply whatever else the core requires. The
 * companion keeps deprecated static entry points that forward every argument unchanged to the
 * matching core functions. Existing callers therefore keep compiling with a warning and behave as
 * if they had called the core directly.
 */
package com.branerix.android.commonui.barcodescanner

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.annotation.IntRange
import androidx.fragment.app.Fragment
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeScannerActivityCore
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeScannerConfiguration
import com.branerix.android.commonui.barcodescanner.core.CUIIBarcodeScanner
import com.branerix.android.commonui.core.utilities.CUICustomContext

/**
 * An extension of [CUIBarcodeScannerActivityCore] providing the general specific case solution
 * for the barcode scanner by using the ZXing library.
 *
 * @see [CUIBarcodeScannerActivityCore]
 */
abstract class CUIBarcodeScannerActivity : CUIBarcodeScannerActivityCore() {
    /**
     * Each call builds a new CUIBarcodeScannerZXing from the configuration it is given.
     */
    final override fun createBarcodeScanner(scannerConfiguration: CUIBarcodeScannerConfiguration): CUIIBarcodeScanner {
        return CUIBarcodeScannerZXing(scannerConfiguration)
    }

    companion object {

        /**
         * WARNING level keeps these callable, and the ReplaceWith text lets the IDE rewrite call
         * sites to the core function with the same arguments.
         */
        @Deprecated(
            "Call CUIBarcodeScannerActivityCore's functions instead.",
            ReplaceWith("CUIBarcodeScannerActivityCore.askForPermissionOrLaunchBarcodeScannerActivity(sourceActivity, barcodeScannerActivityClass, permissionRequestCode, configuration, requestCode, themeId, customExtras)"),
            DeprecationLevel.WARNING)
        fun askForPermissionOrLaunchBarcodeScannerActivity(
            sourceActivity: Activity,
            barcodeScannerActivityClass: Class<out CUIBarcodeScannerActivityCore>,
            @IntRange(from = 0) permissionRequestCode: Int,
            configuration: CUIBarcodeScannerConfiguration = CUIBarcodeScannerConfiguration(),
            requestCode: Int? = null,
            themeId: Int? = null,
            customExtras: Bundle? = null
        ) {
            // Named arguments keep requestCode and themeId, both Int?, bound to the right core
            // parameters even if the core's parameter order changes.
            CUIBarcodeScannerActivityCore.askForPermissionOrLaunchBarcodeScannerActivity(
                sourceActivity = sourceActivity,
                barcodeScannerActivityClass = barcodeScannerActivityClass,
                permissionRequestCode = permissionRequestCode,
                configuration = configuration,
                requestCode = requestCode,
                themeId = themeId,
                customExtras = customExtras
            )
        }

        @Deprecated(
            "Call CUIBarcodeScannerActivityCore's functions instead.",
            ReplaceWith("CUIBarcodeScannerActivityCore.askForPermissionOrLaunchBarcodeScannerActivity(sourceFragment, barcodeScannerActivityClass, permissionRequestCode, configuration, requestCode, themeId, customExtras)"),
            DeprecationLevel.WARNING)
        /**
         * Fragment variant, with the same defaults and forwarding as the Activity overload.
         */
        fun askForPermissionOrLaunchBarcodeScannerActivity(
            sourceFragment: Fragment,
            barcodeScannerActivityClass: Class<out CUIBarcodeScannerActivityCore>,
            @IntRange(from = 0) permissionRequestCode: Int,
            configuration: CUIBarcodeScannerConfiguration = CUIBarcodeScannerConfiguration(),
            requestCode: Int? = null,
            themeId: Int? = null,
            customExtras: Bundle? = null
        ) {
            CUIBarcodeScannerActivityCore.askForPermissionOrLaunchBarcodeScannerActivity(
                sourceFragment = sourceFragment,
                barcodeScannerActivityClass = barcodeScannerActivityClass,
                permissionRequestCode = permissionRequestCode,
                configuration = configuration,
                requestCode = requestCode,
                themeId = themeId,
                customExtras = customExtras
            )
        }

        @Deprecated(
            "Call CUIBarcodeScannerActivityCore's functions instead.",
            ReplaceWith("CUIBarcodeScannerActivityCore.askForPermissionOrLaunchBarcodeScannerActivity(source, barcodeScannerActivityClass, permissionRequestCode, configuration, requestCode, themeId, customExtras)"),
            DeprecationLevel.WARNING)
        /**
         * Variant for a CUICustomContext source, forwarding the same way.
         */
        fun askForPermissionOrLaunchBarcodeScannerActivity(
            source: CUICustomContext,
            barcodeScannerActivityClass: Class<out CUIBarcodeScannerActivityCore>,
            @IntRange(from = 0) permissionRequestCode: Int,
            configuration: CUIBarcodeScannerConfiguration = CUIBarcodeScannerConfiguration(),
            requestCode: Int? = null,
            themeId: Int? = null,
            customExtras: Bundle? = null
        ) {
            CUIBarcodeScannerActivityCore.askForPermissionOrLaunchBarcodeScannerActivity(
                source = source,
                barcodeScannerActivityClass = barcodeScannerActivityClass,
                permissionRequestCode = permissionRequestCode,
                configuration = configuration,
                requestCode = requestCode,
                themeId = themeId,
                customExtras = customExtras
            )
        }

        @Deprecated(
            "Call CUIBarcodeScannerActivityCore's functions instead.",
            ReplaceWith("CUIBarcodeScannerActivityCore.onUserRefusedPermissions(sourceFragment, configuration)"),
            DeprecationLevel.WARNING)
        /**
         * Expression-bodied, so it returns whatever the core function returns.
         */
        fun onUserRefusedPermissions(sourceFragment: Fragment, configuration: CUIBarcodeScannerConfiguration) = CUIBarcodeScannerActivityCore.onUserRefusedPermissions(sourceFragment, configuration)

        @Deprecated(
            "Call CUIBarcodeScannerActivityCore's functions instead.",
            ReplaceWith("CUIBarcodeScannerActivityCore.onUserRefusedPermissions(sourceActivity, configuration)"),
            DeprecationLevel.WARNING)
        fun onUserRefusedPermissions(sourceActivity: Activity, configuration: CUIBarcodeScannerConfiguration) = CUIBarcodeScannerActivityCore.onUserRefusedPermissions(sourceActivity, configuration)

        @Deprecated(
            "Call CUIBarcodeScannerActivityCore's functions instead.",
            ReplaceWith("CUIBarcodeScannerActivityCore.onUserRefusedPermissions(source, configuration)"),
            DeprecationLevel.WARNING)
        fun onUserRefusedPermissions(source: CUICustomContext, configuration: CUIBarcodeScannerConfiguration) = CUIBarcodeScannerActivityCore.onUserRefusedPermissions(source, configuration)

        @Deprecated(
            "Call CUIBarcodeScannerActivityCore's functions instead.",
            ReplaceWith("CUIBarcodeScannerActivityCore.setIntentConfiguration(activityIntent, configuration, themeId, extras)"),
            DeprecationLevel.WARNING)
        /**
         * Unlike the launch forwarders, this one passes its arguments by position, so their order
         * must match the core's setIntentConfiguration.
         */
        fun setIntentConfiguration(
            activityIntent: Intent,
            configuration: CUIBarcodeScannerConfiguration,
            themeId: Int?,
            extras: Bundle?
        ) {
            CUIBarcodeScannerActivityCore.setIntentConfiguration(activityIntent, configuration, themeId, extras)
        }
    }
}
