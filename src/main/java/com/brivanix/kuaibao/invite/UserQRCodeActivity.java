package com.brivanix.kuaibao.invite;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.UserInfo;
import app.event.BusEvent;
import app.event.EventListener;
import app.support.FileLogger;
import app.ui.base.BaseActivity;
import app.ui.base.DisposableHolder;

import com.brivanix.kuaibao.R;

public class UserQRCodeActivity extends BaseActivity {
    public final DisposableHolder requestQueue = new DisposableHolder(1);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_qrcode);
        findViewById(R.id.back).setOnClickListener(this);
        TextView view = ((TextView) findViewById(R.id.title));
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setText(R.string.qr_code);
        ImageView image = (ImageView) findViewById(R.id.qr_image);
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // The image is 208 density-independent pixels square, converted to pixels; at density 3.0
        // that gives 624, and the cast drops any fraction.
        int wh = (int) (208 * dm.density);
        Bitmap bitmap = e.a.p.a.qrBitmap("kuaibao://care?userId=" + UserInfo.currentUid, wh, wh);
        image.setImageBitmap(bitmap);
        // Logs the requested size beside the bitmap's actual dimensions, only when file logging is
        // on.
        if (FileLogger.isEnabled()) {
            FileLogger.debug("UserQRCodeActivity", "qr image size=" + wh +
                    "; bitmap width=" + bitmap.getWidth() +
                    "; height=" + bitmap.getHeight());
        }

        EventListener subscription = new EventListener(true) {
            @Override
            public void onEvent(BusEvent event) {
                switch (event.what) {
                    case 431:
                        finish();
                        break;
                }
            }
        };
        // Slot 0 of the one-slot holder; disposeAll in onDestroy releases the listener with the
        // activity.
        requestQueue.set(0, subscription);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestQueue.disposeAll();
    }
}
