/*
 * Stand-in for WebRTC's ScreenCapturerAndroid (org.webrtc is a device library that is not served):
 * keeps the screen-capture permission result it is given and, while capturing, draws the top window
 * of this process into a frame of the asked size at the asked rate, on the main thread.
 */
package org.webrtc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.util.List;

public class ScreenCapturerAndroid {
    public final Intent mediaProjectionPermissionResultData;
    public final MediaProjection.Callback mediaProjectionCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CapturerObserver observer;
    private int width;
    private int height;
    private int framerate;
    public boolean capturing;

    private final Runnable capture = new Runnable() {
        @Override
        public void run() {
            if (!capturing)
                return;
            observer.onFrameCaptured(captureFrame());
            handler.postDelayed(this, 1000L / Math.max(1, framerate));
        }
    };

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
        this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
        this.mediaProjectionCallback = mediaProjectionCallback;
    }

    public void initialize(Context applicationContext, CapturerObserver capturerObserver) {
        this.observer = capturerObserver;
    }

    public void startCapture(int width, int height, int framerate) {
        if (mediaProjectionPermissionResultData == null)
            throw new IllegalStateException("no screen capture permission");
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        capturing = true;
        handler.post(capture);
    }

    public void stopCapture() {
        capturing = false;
        handler.removeCallbacks(capture);
    }

    public void dispose() {
        if (capturing) {
            stopCapture();
            mediaProjectionCallback.onStop();
        }
    }

    private VideoFrame captureFrame() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        View root = topWindow();
        if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
            Canvas canvas = new Canvas(bitmap);
            canvas.scale(width / (float) root.getWidth(), height / (float) root.getHeight());
            root.draw(canvas);
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        return new VideoFrame(width, height, pixels);
    }

    @SuppressWarnings("unchecked")
    private static View topWindow() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field field = global.getDeclaredField("mViews");
            field.setAccessible(true);
            List<View> views = (List<View>) field.get(instance);
            return views.isEmpty() ? null : views.get(views.size() - 1);
        } catch (Exception e) {
            return null;
        }
    }
}
