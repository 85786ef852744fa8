/*
 * Scans a linear barcode with the back camera and returns its text to the caller as the
 * "extra_serial_num" extra with RESULT_OK. onCreate builds a detector limited to Code 128, 39 and
 * 93 and a camera source that feeds it. It then registers a surface callback that starts the
 * camera once the preview surface exists, and a processor that finishes the activity on the first
 * non-empty detection. If camera permission is missing, the surface callback requests it and
 * onRequestPermissionsResult starts the camera after it is granted. Back press or a camera start
 * failure returns RESULT_CANCELED, and onDestroy releases the camera source and the detector.
 */
package com.branerix.ln.nonconformancereporting.lotserials;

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

public class LotSerialScanActivity extends BaseActivity {



    /**
     * Preview surface; the camera can start only after its holder reports surfaceCreated.
     */
    private SurfaceView m_cameraView;
    /**
     * Decodes camera frames; results go to the processor installed by setBarcodeProcessor.
     */
    private BarcodeDetector m_barcodeDetector;
    /**
     * Feeds back-camera frames into m_barcodeDetector. It is started in surfaceCreated or after a
     * permission grant, stopped in surfaceDestroyed and released in onDestroy.
     */
    private CameraSource m_cameraSource;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serial_bar_code);
        Utils.trackLogThread(" LotSerialScan Activity Created  ");
        try{
            m_cameraView = findViewById(R.id.serialBarCodeActivity_surfaceView_cameraView);
            // Only these three linear formats are reported, so other symbologies such as QR codes
            // are ignored.
            m_barcodeDetector = new BarcodeDetector.Builder(this)
                    .setBarcodeFormats(Barcode.CODE_128 | Barcode.CODE_39 | Barcode.CODE_93)
                    .build();
            // Size, frame rate and autofocus are requests to the builder; the camera may use the
            // nearest values it supports.
            m_cameraSource = new CameraSource.Builder(this, m_barcodeDetector)
                    .setFacing(CameraSource.CAMERA_FACING_BACK)
                    .setRequestedPreviewSize(1024, 768)
                    .setAutoFocusEnabled(true)
                    .setRequestedFps(24f)
                    .build();
            // A detector that is not operational cannot decode anything, so the user sees a toast
            // and the activity closes.
            if (!m_barcodeDetector.isOperational()) {
                Toast.makeText(getApplicationContext(), R.string.featureDetectionFailed, Toast.LENGTH_LONG).show();
                finish();
            }
            // The callback is registered only after m_cameraSource is built, because
            // surfaceCreated uses it.
            setCameraHolderCallback();
            setBarcodeProcessor();
        }catch(Exception ex) {
            ex.printStackTrace();
        }


    }

    private void setCameraHolderCallback(){
        // The camera's running state follows the preview surface: it starts when the surface is
        // created and stops when the surface is destroyed.
        m_cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try{
                    if (ActivityCompat.checkSelfPermission(LotSerialScanActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                       // Request code 10 is the value onRequestPermissionsResult checks. The
                       // camera is not started on this path; the grant handler starts it.
                       ActivityCompat.requestPermissions(LotSerialScanActivity.this, new String[]{Manifest.permission.CAMERA}, 10);
                    } else {
                        m_cameraSource.start(m_cameraView.getHolder());
                    }
                }catch(IOException ex) {
                    Utils.trackLogThread("CAMERA SOURCE     "+ex.getMessage());
                    // A camera that cannot start is reported to the caller as a cancellation with
                    // no data.
                    setResult(RESULT_CANCELED, null);
                    finish();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only stop here; release waits for onDestroy so that a recreated surface can
                // start the same source again.
                m_cameraSource.stop();
            }


        });


    }


    private void setBarcodeProcessor(){
        m_barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }
            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                SparseArray<Barcode> qrcodes = detections.getDetectedItems();
                Utils.trackLogThread("receiveDetections "+qrcodes.size());
                try{
                  // Frames with no barcode are ignored. The first non-empty frame ends the scan
                  // and takes the item at index 0 when several codes are in view.
                  if (qrcodes.size() != 0) {
                     String data = qrcodes.valueAt(0).displayValue;
                     // The launching intent is reused as the result, so any extras the caller put
                     // on it come back alongside the scanned value.
                     Intent intent = getIntent();
                     intent.putExtra("extra_serial_num", data);
                     setResult(RESULT_OK, intent);
                     finish();
                  }
                }catch(Exception ex) {
                  setResult(RESULT_CANCELED, null);
                  finish();
                }
            }


        });

    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            // The camera source is released before the detector it feeds frames into.
            m_cameraSource.release();
            m_barcodeDetector.release();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.trackLogThread("Enter: " + requestCode);
        if (requestCode == 10)
        {
            try
            {
                // Only one permission was requested, so index 0 holds its result. A denial calls
                // finishAffinity, which closes this activity and the ones below it in the task.
                if (grantResults[0] == PackageManager.PERMISSION_DENIED)
                {
                    finishAffinity();
                }
                else
                {
                    try
                    {
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                        {
                            return;
                        }
                        m_cameraSource.start(m_cameraView.getHolder());
                        // The callback and processor are registered again after the camera starts
                        // here, so later surface events and detections keep being handled.
                        setCameraHolderCallback();
                        setBarcodeProcessor();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Utils.trackLogThread("Clicked Back");
        // Leaving with back returns a cancellation, so the caller receives no serial.
        setResult(RESULT_CANCELED, null);
        finish();
    }

}
