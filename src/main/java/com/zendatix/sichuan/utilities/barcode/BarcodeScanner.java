/*
 * Runs a camera preview on a SurfaceView and looks for a barcode in it. A Timer task asks the
 * camera to autofocus once a second, and each successful focus arms a one-shot preview callback.
 * That frame goes NV21 to JPEG to Bitmap, is rotated 90 degrees and is passed to
 * BitmapLuminanceSource.decode. The surface callbacks open and release the camera and set or clear
 * the callback fields, which decide whether a timer tick does anything. Found text goes to the
 * ResultCallback and stops the timer, so setResultCallback must be called before scanning.
 */
package com.zendatix.sichuan.utilities.barcode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class BarcodeScanner implements SurfaceHolder.Callback {
    private Activity activity;
    SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera.PreviewCallback previewCallback;
    private Camera.AutoFocusCallback autoFocusCallback;
    private Timer timer;
    private TimerTask timerTask;
    private Camera camera;
    private ResultCallback resultCallback;


    public BarcodeScanner(SurfaceView surfaceView, Activity activity) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Older Android versions need push buffers for a camera preview surface; newer ones set
        // the type themselves.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.initCallbacks();
        timer = new Timer();
        timerTask = new AutoFocusTask();
        // First run at once, then every 1000 ms; ticks before surfaceCreated opens the camera do
        // nothing.
        timer.schedule(timerTask, 0, 1000);
    }


    public void initCallbacks(){
         autoFocusCallback = new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (success) {
                    try {
                        // A one-shot callback delivers only the next frame, so each successful
                        // focus yields at most one decode attempt, about one per second.
                        camera.setOneShotPreviewCallback(previewCallback);
                    } catch (Exception e) {
                    }
                }
            }
        };

        previewCallback = new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, final Camera camera) {
                if (data == null)
                    return;
                Camera.Parameters parameters = BarcodeScanner.this.camera.getParameters();
                int imageFormat  = parameters.getPreviewFormat();
                // Only NV21 frames are handled, because the YuvImage below is built as NV21.
                if(imageFormat != ImageFormat.NV21)
                    return;
                int w = parameters.getPreviewSize().width;
                int h = parameters.getPreviewSize().height;

                Rect rect = new Rect(0, 0, w, h);
                YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, w, h, null);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                if(!yuvImage.compressToJpeg(rect, 100, outputStream))
                    return;
                Bitmap bitmap = BitmapFactory.decodeByteArray(outputStream.toByteArray(), 0, outputStream.size());
                // Matches setDisplayOrientation(90) in startCamera, so the decoder sees the frame
                // as the user does.
                bitmap = rotateBitmap(bitmap, 90);

                String result = BitmapLuminanceSource.decode(bitmap);
                if (!result.equals("empty")) {
                    resultCallback.onResult(result);
                    // A cancelled Timer cannot be scheduled again, and only the constructor
                    // schedules it, so scanning again needs a new BarcodeScanner.
                    timer.cancel();
                }
            }
        };
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // surfaceDestroyed clears the callbacks, so a surface that comes back sets them again.
        initCallbacks();
        startCamera(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The preview callback is cleared before stopping and releasing. Nulling the fields
            // makes any later timer run skip focusing until surfaceCreated sets them again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        previewCallback = null;
        autoFocusCallback = null;
        // Leaving the screen ends the auto-focus timer; a screen that only goes to the background
        // keeps it for its return.
        if (activity.isFinishing()) {
            timer.cancel();
        }
    }

    class AutoFocusTask extends TimerTask {
        @Override
        public void run() {
            try {
                if (camera != null && autoFocusCallback != null)
                    camera.autoFocus(autoFocusCallback);
            } catch (Exception e) {
                // A failing autoFocus call is printed, and the next tick tries again.
                e.printStackTrace();
            }

        }
    }

    public void startCamera(SurfaceHolder holder) {
        try {
            // Camera.open returns null when the device has no back-facing camera; any other
            // failure here is swallowed.
            camera = Camera.open();
            if (camera == null)
                return;
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(90);
            camera.startPreview();

        } catch (Exception e) {
        }
    }

    public Bitmap rotateBitmap(Bitmap bm, final int orientationDegree) {
        Matrix matrix = new Matrix();
        // Rotates about the centre; createBitmap sizes the result to the rotated bounds, so a
        // 640x480 frame becomes 480x640.
        matrix.setRotate(orientationDegree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
        Bitmap targetBm = null;

        try {
            targetBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }

        // Null when the copy ran out of memory.
        return targetBm;
    }

    public void setResultCallback(ResultCallback resultCallback){
        this.resultCallback = resultCallback;
    }
    public interface ResultCallback {
        void onResult(String result);

    }
}
