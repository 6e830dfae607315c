/*
 * Shows a camera preview and decodes QR codes from preview frames inside the on-screen scan area.
 * onViewCreated picks a scan engine for the device, attaches to the surface, and draws a dimmed
 * mask with a clear window over the area; onResume and onPause start and stop the preview.
 * decodeFrame maps the area into frame coordinates, caches the result in scanRect until the
 * surface is laid out again, then crops and decodes each frame. When the parent fragment or
 * activity accepts a result, the preview and animation stop; all messages go out through report.
 */
package app.qrscan;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentActivity;

import com.brivanix.kuaibao.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import app.camera.ScanEngine;
import app.camera.ScanLifecycle;
import app.camera.LegacyScanEngine;
import app.camera.ModernScanEngine;

public class QrScanFragment extends Fragment implements SurfaceHolder.Callback, ScanLifecycle {
    public ScanEngine scanEngine;
    /**
     * Set once a result is accepted, and cleared by startScan.
     */
    public boolean scanned;
    public QRCodeReader reader = new QRCodeReader();

    public SurfaceView surfaceView;
    public View scanLine;

    public int previewWidth;
    public int previewHeight;
    //{left, top, width, height} in preview frame coordinates
    public int[] scanRect;

    /**
     * The parent fragment is preferred over the activity; a null result means messages and results
     * are dropped.
     */
    public QrScanListener findListener() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof QrScanListener) {
            return (QrScanListener) parentFragment;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof QrScanListener) {
            return (QrScanListener) activity;
        }
        if (activity != null) {
            Log.d("QRScanFragment", "the parent fragment or activity should implement QRScanListener");
        }
        return null;
    }

    public void report(int err, String msg) {
        QrScanListener listener = findListener();
        if (listener != null) {
            listener.onScanMessage(err, msg);
        }
    }

    public void decodeFrame(byte[] data) {
        // scanRect is built lazily because view sizes are zero until layout, so any frame that
        // arrives before the area is measured is skipped.
        if (scanRect == null) {
            View view = getView();
            if (view != null) {
                int surfaceW = surfaceView.getWidth();
                int surfaceH = surfaceView.getHeight();
                if (surfaceW != 0 && surfaceH != 0) {
                    report(1, "surface view width=" + surfaceW + "; height=" + surfaceH);

                    View qrcode = view.findViewById(R.id.qrcode_area);
                    int width = qrcode.getWidth();
                    int height = qrcode.getHeight();
                    if (width == 0 || height == 0) {
                        return;
                    }
                    //计算束景框在 surface 中的实际尺寸
                    int contentHeight = width * previewHeight / surfaceW;
                    int contentWidth = height * previewWidth / surfaceH;
                    // The crop is centred in the frame, and only the area's size is used.
                    // Continuing the example, left = (1920-600)/2 = 660 and top = (1080-600)/2 =
                    // 240; the max keeps a crop wider than the frame from starting below 0.
                    scanRect = new int[]{
                            Math.max(0, (previewWidth - contentWidth) / 2),
                            Math.max(0, (previewHeight - contentHeight) / 2),
                            contentWidth,
                            contentHeight};

                    report(1, "scan rect: left=" + scanRect[1] + "; top=" + scanRect[0]
                            + "; width=" + scanRect[3] + "; height=" + scanRect[2]);
                }
            }
        }
        if (scanRect == null) {
            return;
        }

        try {
            // A crop that does not fit inside the frame makes this constructor throw, and the
            // catch below reports that as type 2.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                    scanRect[0], scanRect[1], scanRect[2], scanRect[3],
                    false);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

            Result r = reader.decode(bitmap);
            String text = r.getText();
            BarcodeFormat f = r.getBarcodeFormat();

            report(1, "image decode format=" + f + "; text=" + text);

            // Only QR text goes to the listener, which may reject it so that scanning continues on
            // later frames.
            if (f == BarcodeFormat.QR_CODE && text != null) {
                QrScanListener listener = findListener();
                if (listener != null) {
                    if (listener.acceptResult(text)) {
                        if (scanEngine != null) {
                            scanEngine.stopPreview();
                        }
                        if (scanLine != null) {
                            scanLine.clearAnimation();
                        }
                        scanned = true;
                    }
                }
            }

        } catch (Throwable error) {
            // NotFoundException is thrown when a frame holds no code, which is normal, so it is not reported.
            if (!(error instanceof NotFoundException)) {
                report(2, error.toString());
            }
        }
    }

    /**
     * Redraws the whole mask as a new bitmap: the mask colour everywhere, then the given rectangle
     * cleared, because SRC_IN with a zero-alpha paint leaves zero alpha. The rectangle is the area
     * view's position in its parent and is used directly as mask coordinates; a mask that has not
     * been measured yet is left alone.
     */
    public void drawMask(View mask, int left, int top, int right, int bottom) {
        int width = mask.getWidth();
        int height = mask.getHeight();
        if (width > 0 && height > 0) {
            Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(canvasBitmap);
            canvas.drawColor(androidx.core.content.ContextCompat.getColor(mask.getContext(), R.color.scan_mask_color));

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0x00000000);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            paint.setStyle(Paint.Style.FILL_AND_STROKE);

            canvas.drawRect(left, top, right, bottom, paint);

            mask.setBackground(new BitmapDrawable(canvasBitmap));
        }
    }

    /**
     * An open engine just resumes; otherwise the engine is released and reopened. The line
     * animation restarts only if none is running, and scanned is reset even when there is no
     * engine.
     */
    public void startScan() {
        if (scanEngine != null) {
            if (scanEngine.isOpened()) {
                scanEngine.resumePreview();
            } else {
                scanEngine.release();
                scanEngine.open(1);
            }

            if (scanLine != null && scanLine.getAnimation() == null) {
                startLineAnimation();
            }
        }
        scanned = false;
    }

    public void startLineAnimation() {
        // Moves the line from the top of its parent to the bottom and back, one second each way,
        // with no end.
        TranslateAnimation lineAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        lineAnimation.setDuration(1000L);
        lineAnimation.setRepeatCount(-1);
        lineAnimation.setRepeatMode(Animation.REVERSE);
        lineAnimation.setInterpolator(new LinearInterpolator());
        scanLine.startAnimation(lineAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class returns a view only when a layout was given to its constructor; otherwise
        // the scan layout is inflated here.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_qrscan, container, false);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        scanEngine.release();
        scanEngine = null;

        // Clearing scanRect makes a recreated view measure the area again.
        scanRect = null;
        surfaceView = null;
        scanLine = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        scanEngine.stopPreview();
    }

    @Override
    public void onResume() {
        super.onResume();

        // After an accepted result, resuming leaves the camera off until startScan runs; without
        // camera permission, type 111 is reported and nothing starts.
        if (!scanned) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (getActivity().checkSelfPermission(Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    report(111, "camera permission is not granted");
                    return;
                }
            }
            startScan();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scanLine = view.findViewById(R.id.qrcode_line);
        startLineAnimation();

        surfaceView = view.findViewById(R.id.qrcode_texture);

        // Before API 26 the legacy engine is used, and also on one device brand running API 29;
        // every other device uses the modern engine.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            scanEngine = new LegacyScanEngine(getActivity(), this);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && Build.BRAND.equals("Xiaomi")) {
            scanEngine = new LegacyScanEngine(getActivity(), this);
        } else {
            scanEngine = new ModernScanEngine(getActivity(), this);
        }

        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);

        surfaceView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Any non-empty layout of the surface drops scanRect, so the next frame recomputes
                // the crop for the new size.
                if (right > left && bottom > top) {
                    scanRect = null;
                    report(1, "surface view size changed w=" + (right - left) + "; h=" + (bottom - top));
                }
            }
        });

        //begin scan rectangle mask
        //在 surface 之上覆盖一个 mask view，并在 mask view 中挖出中心的束景框
        final View mask = view.findViewById(R.id.qrcode_mask);
        final View qrcode = view.findViewById(R.id.qrcode_area);
        if (mask == null || qrcode == null) {
            return;
        }
        // The area and the mask can finish layout in either order, so both of them listen; the
        // mask's listener waits until the area has a width.
        qrcode.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right > left && bottom > top) { // changed
                    drawMask(mask, left, top, right, bottom);
                }
            }
        });
        mask.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right > left && bottom > top && qrcode.getWidth() > 0
                        //ensure the qrcode view is measured
                ) {
                    drawMask(mask, qrcode.getLeft(), qrcode.getTop(),
                            qrcode.getRight(), qrcode.getBottom());
                }
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        report(1, "surface format=" + format + "; width=" + width + "; height=" + height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        holder.setKeepScreenOn(true);
        scanEngine.onSurfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (scanEngine != null) {
            scanEngine.setSurfaceHolder(null);
        }
    }
}
