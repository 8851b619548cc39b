/*
 * The camera lives as long as the preview surface. surfaceCreated opens it and streams frames to
 * onPreviewFrame, and surfaceDestroyed releases it. Each frame is decoded on its own, and the
 * first readable code with the guest port ends the scan. That code's address, port and name go
 * into the shared preferences before the landing screen opens.
 */
package com.zendavel.mobile.oceanktv.oceanktv;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.R;
import com.zendavel.mobile.oceanktv.base.activity.AbstractActivity;
import com.zendavel.mobile.oceanktv.networking.AbstractApiModel;
import com.zendavel.mobile.oceanktv.utils.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Guest login: reads the karaoke console's QR code, {"ip": address, "port": 5603, "name": console name},
 * from the camera preview, stores the console's address and opens the landing screen as a guest.
 * Frames without a code are skipped; a code that is not a console's shows an error and scanning goes on.
 */
public class ScanActivity extends AbstractActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "ScanActivity";
    private Camera mCamera;
    private TextView txtMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        txtMessage = (TextView) findViewById(R.id.txt_scan_message);
        ((SurfaceView) findViewById(R.id.surface_scan)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera = Camera.open();
            // Turns the preview 90 degrees when the screen is locked to portrait, as
            // AbstractActivity decides. This changes only the display, so the frames passed to
            // onPreviewFrame stay unrotated.
            mCamera.setDisplayOrientation(mIsPortraitMode ? 90 : 0);
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            // If the camera cannot be opened or started, the error is only logged and no preview
            // frames arrive.
            Logger.debug(TAG, "camera: " + e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            // Clears the callback before release so that no further frames are delivered to this
            // activity.
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    /** A preview frame (NV21: its luminance plane first) from the camera. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames can still arrive after a successful scan has called finish, and this check keeps
        // a later frame from opening the landing screen a second time.
        if (isFinishing()) {
            return;
        }
        // The full preview size is used as the crop, starting at 0,0.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text;
        try {
            // The luminance source reads only the first width*height bytes, which form the Y
            // plane; a 640x480 frame gives 307200 bytes.
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
        } catch (ReaderException e) {
            // ReaderException covers frames with no code or an unreadable one; such a frame is
            // dropped silently and the next one is tried.
            return;
        }
        try {
            JSONObject code = new JSONObject(text);
            // getInt throws JSONException when port is missing or not a number, which leads to the
            // catch below. A valid JSON code with any other port falls through to the error text.
            if (code.getInt("port") == AbstractApiModel.GUEST_LOGIN_PORT) {
                appPreferences.putString(AppPreferences.IP, code.getString("ip"));
                appPreferences.putInt(AppPreferences.PORT, AbstractApiModel.GUEST_LOGIN_PORT);
                // optString uses NAS as the name when the code has none.
                appPreferences.putString(AppPreferences.NAS_NAME, code.optString("name", "NAS"));
                startActivity(new Intent(this, LandingActivity.class));
                // finish closes the scanner, so Back from the landing screen does not return to
                // it.
                finish();
                return;
            }
        } catch (JSONException e) {
            Logger.debug(TAG, "not a console code: " + text);
        }
        // Reached for text that is not JSON, for a missing port or ip, and for a wrong port. The
        // camera keeps running, so the next frame is tried.
        txtMessage.setText(R.string.scan_invalid_code);
    }
}
