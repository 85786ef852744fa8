package com.branerix.ln.nonconformancereporting.qrbarcodescan;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;

import com.branerix.android.commonui.barcodescanner.core.CUIBarcode;
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeDecodingResult;
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeScannerActivityCore;
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeScannerConfiguration;
import com.branerix.android.commonui.serversettings.CUIServerSettingsScanQRCodeActivity;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.mdm.MDMUtils;
import com.branerix.ln.nonconformancereporting.multipleservers.Server;
import com.branerix.ln.nonconformancereporting.multipleservers.ServerSettingsScanQRCodeActivity;
import com.branerix.ln.nonconformancereporting.multipleservers.SettingsUtil;
import com.branerix.ln.nonconformancereporting.offline.NCDBOperations;
import com.branerix.ln.nonconformancereporting.reports.BaseActivity;

/**
 * First-run server setup: reads the server configuration JSON from a QR code (camera, or an image
 * of it where there is no camera), saves it as the selected server and returns RESULT_OK. An
 * invalid code shows the invalid-QR alert and the screen stays for another scan.
 */
public class SdkConfigurationActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_CODE_SCAN_QR = 425;
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 426;

    private final CUIBarcodeScannerConfiguration scannerConfiguration = new CUIBarcodeScannerConfiguration();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk_configuration);
        Utils.trackLogThread("SdkConfigurationActivity Created");
        try {
            getSupportActionBar().setTitle(getResources().getString(R.string.sdk_configuration_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        findViewById(R.id.sdk_configuration_scan_button).setOnClickListener(this);
        // The scanner opens at once on first start; the button scans again after an invalid code.
        if (savedInstanceState == null) {
            scanQRCode();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sdk_configuration_scan_button) {
            scanQRCode();
        }
    }

    /**
     * Under MDM restrictions without a custom server list, the alert is shown and the screen
     * finishes instead.
     */
    private void scanQRCode() {
        if (MDMUtils.isServerConfigurationUnavailable(this)) {
            return;
        }
        CUIBarcodeScannerActivityCore.Companion.askForPermissionOrLaunchBarcodeScannerActivity(this,
                ServerSettingsScanQRCodeActivity.class, REQUEST_CODE_CAMERA_PERMISSION,
                scannerConfiguration, REQUEST_CODE_SCAN_QR, null, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanQRCode();
            } else {
                CUIBarcodeScannerActivityCore.Companion.onUserRefusedPermissions(this, scannerConfiguration);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN_QR && resultCode == RESULT_OK && data != null) {
            CUIBarcodeDecodingResult result = data.getParcelableExtra(CUIServerSettingsScanQRCodeActivity.RESULTS_EXTRA);
            CUIBarcode[] barcodes = result != null ? result.getDetectedBarcodes() : null;
            if (barcodes != null && barcodes.length > 0) {
                saveServerConfiguration(barcodes[0].getText());
            } else {
                Utils.showInvalidQRAlert(this);
            }
        }
    }

    /**
     * Stores the server as the server settings screen stores a new one: a row in the Servers
     * table, and its data in the preferences as the selected server.
     */
    private void saveServerConfiguration(String qrText) {
        Utils.trackLogThread("Server configuration scanned");
        Server server = SettingsUtil.parseJSONServerData(qrText);
        if (server == null || SettingsUtil.validateServer(this, server.clientName) != null) {
            Utils.showInvalidQRAlert(this);
            return;
        }
        NCDBOperations.getInstance(getApplicationContext()).saveServerDetails(server);
        SettingsUtil.setServerDataInPreferences(this, server);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
