/*
 * Shows a full-screen barcode view and ends after the first decoded code, a camera error or the
 * back key. onCreate builds the view, registers a state listener whose only active callback is
 * cameraError, and asks for a single decode. onResume and onPause start and stop the camera as the
 * activity is shown and hidden. Each exit sets a result code before finish, so the caller can tell
 * the three cases apart.
 */
package com.dalnotix.cordovaonescan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CameraPreview;

import java.util.List;

/**
 * Scans one visual code with the camera for OnescanPlugin's "scanner" action. It finishes with
 * result 1 and the code in the "VisualCode" extra, with 0 when the camera fails, and with -1 when
 * the user goes back.
 */
public class OnescanScannerActivity extends Activity {
    /**
     * These differ from RESULT_CANCELED (0), which is used for camera errors; note that
     * RESULT_HARD_BACK has the same value as Activity.RESULT_OK (-1).
     */
    public static final int RESULT_SCANNED = 1;
    public static final int RESULT_HARD_BACK = -1;

    private BarcodeView barcodeView;

    private final BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            Intent data = new Intent();
            data.putExtra("VisualCode", result.getText());
            setResult(RESULT_SCANNED, data);
            finish();
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barcodeView = new BarcodeView(this);
        setContentView(barcodeView);
        barcodeView.addStateListener(new CameraPreview.StateListener() {
            @Override
            public void previewSized() {
            }

            @Override
            public void previewStarted() {
            }

            @Override
            public void previewStopped() {
            }

            @Override
            public void cameraError(Exception error) {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void cameraClosed() {
            }
        });
        // decodeSingle stops after one result, so barcodeResult sets the result and finishes only
        // once.
        barcodeView.decodeSingle(barcodeCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released while the activity is hidden and reopened by resume in onResume.
        barcodeView.pause();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_HARD_BACK);
        finish();
    }
}
