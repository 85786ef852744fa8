package com.branerix.android.commonui.serversettings

import android.app.Activity
import android.content.Intent
import com.branerix.android.commonui.barcodescanner.CUIBarcodeScannerZXing
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeDecodingResult
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeScannerActivityCore
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeScannerConfiguration
import com.branerix.android.commonui.barcodescanner.core.CUIIBarcodeScanner
import com.branerix.android.commonui.tooltip.CUITooltipConfig

/**
 * Subclasses decide what counts as a valid server QR code; this class owns the result intent and
 * when the activity finishes.
 */
abstract class CUIServerSettingsScanQRCodeActivity : CUIBarcodeScannerActivityCore() {
  companion object {
    /**
     * Use this constant as a request extras string to retrieve content
     * Value {@value}.
     */
    const val RESULTS_EXTRA = "Results"
  }

  private val resultIntent = Intent()

  /**
   * Sets the cancelled result up front, so leaving before any valid scan reports RESULT_CANCELED
   * to the caller.
   */
  init {
    // The same intent instance is reused later, so extras added by validateServerQRCode survive
    // into the OK result.
    setResult(Activity.RESULT_CANCELED, resultIntent)
  }

  final override fun onBarcodesDetected(
      result: CUIBarcodeDecodingResult,
      messageCallback: (
        messageType: CUITooltipConfig.Type, messageText: String?, initialDelay: Int?, duration: Int?) -> Unit
  ): Boolean {
    // Validation may put extras on resultIntent before the raw result is added under
    // RESULTS_EXTRA.
    if (validateServerQRCode(result, resultIntent, messageCallback)) {
      resultIntent.putExtra(RESULTS_EXTRA, result)
      setResult(Activity.RESULT_OK, resultIntent)
      finish()
      // Returning false once the activity is finishing appears to tell the core to stop handling
      // detections; true keeps scanning after an invalid code.
      return false
    } else {
      return true
    }
  }

  /**
   * Validate if the QR code has valid content.  If the content is invalid, an error message can be
   * displayed with [messageCallback].  If the QR code has valid content, set any content needing
   * to be passed back to the caller on the [resultIntent], then return true.
   * @param result: CUIBarcodeDecodingResult
   * @param resultIntent: Intent
   * @param messageCallback: (messageType: CUITooltipConfig.Type, messageText: String?,
   *       initialDelay: Int?, duration: Int?) -> Unit
   * @return Boolean  Return true if the QR code is valid, otherwise return false.
   */
  abstract fun validateServerQRCode(
      result: CUIBarcodeDecodingResult,
      resultIntent: Intent,
      messageCallback: (
          messageType: CUITooltipConfig.Type, messageText: String?, initialDelay: Int?, duration: Int?) -> Unit
  ) : Boolean

  /**
   * Uses ZXing unless a subclass overrides this.
   */
  override fun createBarcodeScanner(scannerConfiguration: CUIBarcodeScannerConfiguration): CUIIBarcodeScanner {
    // Inheriting apps can override this method to provide their own barcode
    // scanner or augment/modify an existing one
    return CUIBarcodeScannerZXing(scannerConfiguration)
  }

}
