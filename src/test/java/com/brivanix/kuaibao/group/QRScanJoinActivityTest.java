package com.brivanix.kuaibao.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.loginAs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ImageView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.invite.UserQRCodeActivity;
import com.brivanix.kuaibao.qrcode.QrCodeActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import app.data.UserInfo;
import app.qrscan.QrScanFragment;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRScanJoinActivityTest {

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** A camera frame (NV21, luminance first) showing the QR image in its middle on white. */
    private static byte[] frameOf(Bitmap qr, int width, int height) {
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        int left = (width - qr.getWidth()) / 2;
        int top = (height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                frame[(top + y) * width + left + x] = (byte) (qr.getPixel(x, y) == Color.BLACK ? 0 : 255);
            }
        }
        return frame;
    }

    /** Scans the frame from the scan join screen, as its camera would see it; answers the join screen. */
    private QRScanJoinActivity scan(Bitmap qr) {
        QRScanJoinActivity join = Robolectric.buildActivity(QRScanJoinActivity.class).setup().get();
        Intent scanIntent = shadowOf(join).getNextStartedActivityForResult().intent;
        assertEquals(QrCodeActivity.class.getName(), scanIntent.getComponent().getClassName());
        QrCodeActivity scanner = Robolectric.buildActivity(QrCodeActivity.class, scanIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        QrScanFragment fragment = (QrScanFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.container);
        Camera camera = fragment.scanEngine.camera;
        shadowOf(camera).invokePreviewCallback(frameOf(qr, fragment.previewWidth, fragment.previewHeight));
        assertTrue(scanner.isFinishing());
        shadowOf(join).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        await(join::isFinishing);
        return join;
    }

    @Test
    public void addsTheCaredPersonFromTheirQrCode() {
        loginAs(backend, "grandma@example.com");
        String grandma = UserInfo.currentUid;
        UserQRCodeActivity myQr = Robolectric.buildActivity(UserQRCodeActivity.class).setup().get();
        Bitmap qr = ((BitmapDrawable) ((ImageView) myQr.findViewById(R.id.qr_image)).getDrawable()).getBitmap();

        loginAs(backend, "dad@example.com");
        String dad = UserInfo.currentUid;
        QRScanJoinActivity first = scan(qr);
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        JsonObject care = backend.collection("care").get(dad + ":" + grandma);
        assertEquals(dad, care.get("care_id").getAsString());

        // Scanning the same code again only says that grandma is cared for already.
        scan(qr);
        assertEquals(1, backend.collection("care").size());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(
                RuntimeEnvironment.getApplication().getString(R.string.tips_cared_exists, "").trim()));
    }
}
