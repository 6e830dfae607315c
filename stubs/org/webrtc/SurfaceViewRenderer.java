/*
 * Stand-in for WebRTC's SurfaceViewRenderer (org.webrtc is a renderer library that is not served): a
 * view that shows the last frame it was given, scaled to its size.
 */
package org.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class SurfaceViewRenderer extends View implements VideoSink {
    private final Handler handler = new Handler(Looper.getMainLooper());
    public Bitmap frame;
    public int framesRendered;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFrame(final VideoFrame videoFrame) {
        final Bitmap bitmap = Bitmap.createBitmap(videoFrame.pixels, videoFrame.width, videoFrame.height, Bitmap.Config.ARGB_8888);
        handler.post(new Runnable() {
            @Override
            public void run() {
                frame = bitmap;
                framesRendered++;
                invalidate();
            }
        });
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        frame = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame != null)
            canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
    }
}
