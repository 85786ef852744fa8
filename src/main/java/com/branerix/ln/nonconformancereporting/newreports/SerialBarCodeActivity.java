/*
 * Scans a linear barcode with the rear camera and returns its text to the caller as the
 * "extra_order_num" extra of the launching intent. onCreate builds a BarcodeDetector and a
 * CameraSource over it. It then registers a surface callback that starts the camera once the
 * preview surface exists, and a processor that ends the activity on the first detection. Camera
 * permission is requested from surfaceCreated with code 10, and onRequestPermissionsResult starts
 * the camera when it is granted. Back presses, a camera start IOException and a failure in
 * handling a detection return RESULT_CANCELED; onDestroy releases both the camera source and the
 * detector.
 */
package com.branerix.ln.nonconformancereporting.newreports;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.branerix.ln.nonconformancereporting.R;
import com.branerix.ln.nonconformancereporting.helper.Utils;
import com.branerix.ln.nonconformancereporting.reports.BaseActivity;

import java.io.IOException;

public class SerialBarCodeActivity extends BaseActivity {

    private BarcodeDetector m_barcodeDetector;
    private SurfaceView m_cameraView;
    /**
     * Started on surface creation or after a permission grant, stopped when the surface is
     * destroyed, released in onDestroy.
     */
    private CameraSource m_cameraSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.trackLogThread( "SerialBarCodeActivity Created");
        setContentView(R.layout.activity_serial_bar_code);
        try {
            m_cameraView = findViewById(R.id.serialBarCodeActivity_surfaceView_cameraView);
            // Only Code 39, Code 93 and Code 128 are enabled, so QR codes and other formats are
            // not reported.
            m_barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.CODE_39  | Barcode.CODE_93 | Barcode.CODE_128).build();
            // The size and frame rate are requests; CameraSource picks the closest values the
            // camera supports.
            m_cameraSource = new CameraSource.Builder(this,m_barcodeDetector).setFacing(CameraSource.CAMERA_FACING_BACK).setRequestedPreviewSize(1024, 768).setAutoFocusEnabled(true).setRequestedFps(24.0f).build();
            // finish() does not return from onCreate, so the callbacks below are still registered
            // after the message is shown.
            if(!m_barcodeDetector.isOperational())
            {
                Toast.makeText(getApplicationContext(),R.string.featureDetectionFailed,Toast.LENGTH_LONG).show();
                finish();
            }
            // Only callbacks are installed here; the camera itself starts in surfaceCreated once
            // the preview surface exists.
            setCameraHolderCallback();
            setBarcodeProcessor();
            Utils.trackLogThread( "Exit: onCreate() of SerialBarCodeActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCameraHolderCallback()
    {
        m_cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    // Without the permission the start is deferred: requestPermissions shows the
                    // prompt, and onRequestPermissionsResult with code 10 does the start.
                    if (ActivityCompat.checkSelfPermission(SerialBarCodeActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(SerialBarCodeActivity.this, new String[]{Manifest.permission.CAMERA}, 10);
                        return;
                    } else {
                        m_cameraSource.start(m_cameraView.getHolder());
                    }
                } catch (IOException ie) {
                    Utils.trackLogThread("CAMERA SOURCE " + ie.getMessage());
                    setResult(RESULT_CANCELED, null);
                    finish();
                }
            }
            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            }
            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Stopping when the surface goes away frees the camera while there is no preview;
                // surfaceCreated starts it again if the surface returns.
                m_cameraSource.stop();
            }
        });
    }

    private void setBarcodeProcessor()
    {
        m_barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                Utils.trackLogThread("Enter receiveDetections");

                final SparseArray<Barcode> barcodeSparseArray = detections.getDetectedItems();
                try {
                    // Frames with no barcode are ignored; if several codes are seen in one frame,
                    // only valueAt(0) is used.
                    if (barcodeSparseArray.size() != 0) {
                        String serialNum = barcodeSparseArray.valueAt(0).displayValue;
                        // The launching intent is reused as the result, so any extras it already
                        // carried come back with the scanned value added.
                        Intent intent = getIntent();
                        intent.putExtra("extra_order_num", serialNum);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } catch (Exception ex) {
                    setResult(RESULT_CANCELED, null);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.trackLogThread("Enter onDestroy()");
        try {
            // Each release runs even if the activity finished early; an exception here is printed
            // and onDestroy still completes.
            m_cameraSource.release();
            m_barcodeDetector.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Utils.trackLogThread("Exit onDestroy");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.trackLogThread( "Enter onRequestPermissionResult()");
        try {
            switch (requestCode) {
                case 10:
                    // finishAffinity closes this activity and the activities below it in the same
                    // task, not just the scanner.
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        finishAffinity();
                    } else {
                        try {
                            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            // After a grant, surfaceCreated has already returned early, so the
                            // camera is started here on the existing surface. The callback and the
                            // processor are then registered again.
                            m_cameraSource.start(m_cameraView.getHolder());
                            setCameraHolderCallback();
                            setBarcodeProcessor();
                        } catch (IOException ie) {
                            ie.printStackTrace();
                        }
                    }
                    break;
            }
            Utils.trackLogThread( "Exit onRequestPermissionResult()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Utils.trackLogThread("Clicked back");
        // Back returns RESULT_CANCELED with no data.
        setResult(RESULT_CANCELED, null);
        finish();
    }

}
