package app.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

import app.qrscan.QrScanFragment;

/**
 * The scanner's camera: opens the camera facing the given way (CameraCharacteristics numbering:
 * 1 back, 0 front), shows its preview on the surface and hands every preview frame to the scan
 * screen, with the preview size set on the screen before the first frame.
 */
public class ScanEngine implements Camera.PreviewCallback {

    public final Activity activity;
    public final ScanLifecycle lifecycle;
    public Camera camera;
    public SurfaceHolder surfaceHolder;
    public boolean previewing;

    public ScanEngine(Activity activity, ScanLifecycle lifecycle) {
        this.activity = activity;
        this.lifecycle = lifecycle;
    }

    public boolean isOpened() {
        return camera != null;
    }

    public void open(int lensFacing) {
        int facing = lensFacing == 1 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        int count = Camera.getNumberOfCameras();
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing || id == -1) {
                id = i;
            }
        }
        if (id == -1) {
            lifecycle.report(111, "no camera");
            return;
        }
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            lifecycle.report(2, e.toString());
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (lifecycle instanceof QrScanFragment) {
            ((QrScanFragment) lifecycle).previewWidth = size.width;
            ((QrScanFragment) lifecycle).previewHeight = size.height;
        }
        lifecycle.report(1, "camera " + id + " preview " + size.width + "x" + size.height);
        camera.setPreviewCallback(this);
        if (surfaceHolder != null) {
            setSurfaceHolder(surfaceHolder);
        }
        resumePreview();
    }

    public void onSurfaceCreated(SurfaceHolder holder) {
        setSurfaceHolder(holder);
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                lifecycle.report(2, e.toString());
            }
        }
    }

    public void resumePreview() {
        if (camera != null && !previewing) {
            camera.setPreviewCallback(this);
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    public void release() {
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (previewing && data != null) {
            lifecycle.decodeFrame(data);
        }
    }
}
