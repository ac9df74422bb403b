/*
 * Opens the back camera on a SurfaceView preview and feeds its frames, one at a time, to a ZXing
 * MultiFormatReader until one decodes. The camera opens only when three conditions hold together:
 * a surface exists, the permission is granted and no camera is open. onResume, surfaceCreated and
 * the permission result each try, since any of them may come last. Pausing or losing the surface
 * releases the camera, and a decoded text becomes the activity result and ends the activity.
 */
package com.eltatix.szapp.ui.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.Toast;

import com.eltatix.szapp.R;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a QR or bar code with the camera and returns its text as the "result" extra
 * (RESULT_OK). Started by class (HomeActivity), so it is a plain activity, not an AA one.
 */
public class ScanCaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {

    private static final int REQUEST_CAMERA = 1;

    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceHolder surfaceHolder;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scan_capture);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // TRY_HARDER trades speed for a more thorough search of each frame.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        ((SurfaceView) findViewById(R.id.scan_preview)).getHolder().addCallback(this);
        if (!hasCameraPermission()) {
            // The preview waits until the answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCamera();
    }

    @Override
    protected void onPause() {
        stopCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Checks the live permission rather than grantResults; a denial ends the screen with a
        // toast.
        if (hasCameraPermission()) {
            startCamera();
        } else {
            Toast.makeText(this, "无法使用相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void startCamera() {
        if (camera != null || surfaceHolder == null || !hasCameraPermission()) {
            return;
        }
        try {
            camera = Camera.open();
            // Turns the shown preview to portrait; frames still arrive unturned, hence the turn in
            // onPreviewFrame.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            // One-shot, so only one frame is decoded at a time; onPreviewFrame asks again after a
            // miss.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            stopCamera();
            Toast.makeText(this, "无法使用相机", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopCamera() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Cleared so that startCamera can open the camera again later.
            camera = null;
        }
    }

    /**
     * One preview frame (NV21): a code found ends the scan, else the next frame is asked for.
     * The frame's brightness plane is turned upright first, as the preview is shown (90°), so that
     * a bar code lying across the screen is read across.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        // Only the first width × height bytes, the brightness plane, are used; the colour data is
        // ignored.
        byte[] upright = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Turns the frame a quarter clockwise, so pixel (x, y) goes to row x, column
                // height - 1 - y. With width 4 and height 2, (0, 0) lands at index 1 and (3, 1) at
                // index 6.
                upright[x * height + height - y - 1] = data[x + y * width];
            }
        }
        // The turned image is height wide and width tall, and it is taken whole.
        if (!decode(new PlanarYUVLuminanceSource(upright, height, width, 0, 0, height, width, false))) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    /**
     * Decodes a picture (e.g. a frame) the same way; true when a code was found and returned.
     */
    public boolean decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Reads packed ARGB pixels with a row stride of width.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    private boolean decode(LuminanceSource source) {
        String text;
        try {
            text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return false;
        } finally {
            // Clears the reader's state after every attempt, whether a code was found or not.
            reader.reset();
        }
        Intent data = new Intent();
        data.putExtra("result", text);
        setResult(RESULT_OK, data);
        finish();
        return true;
    }
}
