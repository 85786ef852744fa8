/*
 * Validates a scanned server QR code before the server-settings flow accepts it, and recreates the
 * screen when the system switches between light and dark mode.
 */
package com.branerix.ln.nonconformancereporting.multipleservers;

import android.content.Intent;
import android.content.res.Configuration;

import com.branerix.android.commonui.barcodescanner.core.CUIBarcode;
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeDecodingResult;
import com.branerix.android.commonui.serversettings.CUIServerSettingsScanQRCodeActivity;
import com.branerix.android.commonui.tooltip.CUITooltipConfig;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerSettingsScanQRCodeActivity
	extends CUIServerSettingsScanQRCodeActivity {

	@Override
	public boolean validateServerQRCode(CUIBarcodeDecodingResult result, Intent intent, Function4<? super CUITooltipConfig.Type, ? super String, ? super Integer, ? super Integer, Unit> showToastMessage) {
		Utils.trackLogThread(" ServerSettingsScanQRCodeActivity created -Validating Server QR Code");
		// Only the first barcode is read; its text must be JSON with a cn entry holding the client
		// name, which validateServer then checks.
		CUIBarcode[] barcodes = result.getDetectedBarcodes();
		if (barcodes != null) {
			try {
				JSONObject clientData = new JSONObject(barcodes[0].getText());
				Utils.trackLogThread("QR code data " + clientData);
				String clientName = clientData.getString("cn");
				String error = SettingsUtil.validateServer(this, clientName);
				// A null result means the client name is accepted; otherwise validateServer's own
				// message is shown, while unparsable JSON, a missing cn entry or a null barcode
				// array show the invalid QR message, and all these paths return false.
				if (error == null) {
					return true;
				} else {
					showToastMessage.invoke(CUITooltipConfig.Type.ERROR, error, null, 3000);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToastMessage.invoke(CUITooltipConfig.Type.ERROR, getString(R.string.invalid_qr), null, 3000);
			}
		} else {
			showToastMessage.invoke(CUITooltipConfig.Type.ERROR, getString(R.string.invalid_qr), null, 3000);
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// As in ServerSettingsActivity, only the night bits of uiMode are tested, and an undefined
		// night value skips the recreate.
		int currentNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
		switch (currentNightMode) {
			case Configuration.UI_MODE_NIGHT_NO:
				// Night mode is not active, we're using the light theme
				recreate();
				break;
			case Configuration.UI_MODE_NIGHT_YES:
				// Night mode is active, we're using dark theme
				recreate();
				break;
		}
	}
}
