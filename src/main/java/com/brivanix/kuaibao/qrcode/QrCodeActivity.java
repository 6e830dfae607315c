/*
 * Hosts a QR scanning fragment, receives its callbacks as the scan listener, and sends the
 * accepted scan value back to the caller as a result before finishing. The launching intent may
 * set a title string resource. In debug builds a manual-entry tip is shown and positioned once
 * layout gives it a height.
 */
package com.brivanix.kuaibao.qrcode;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.brivanix.kuaibao.R;

import app.qrscan.QrScanFragment;
import app.qrscan.QrScanListener;
import app.ui.base.BaseActivity;
import app.support.FileLogger;
import app.util.support.Constants;

public class QrCodeActivity extends BaseActivity implements QrScanListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        // 嵌入 Fragment 到 Activity
        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the existing scanner, so
        // adding one every time would stack a second scanner in the container.
        if (fm.findFragmentById(R.id.container) == null) {
            fm.beginTransaction()
                    .add(R.id.container, new QrScanFragment())
                    .commit();
        }

        ImageView back = findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(this);
            back.setColorFilter(Color.WHITE);
        }

        // The extra is a string resource id, and 0 means none was passed, so the layout's own
        // title text stays.
        int title = getIntent().getIntExtra("title", 0);
        if (title != 0) {
            ((TextView) findViewById(R.id.title)).setText(title);
        }

        if (Constants.debugEnabled) {
            final View tipsView = findViewById(R.id.tips_manual);
            if (tipsView != null) {
                tipsView.setVisibility(View.VISIBLE);
                tipsView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Acts only once the tip has a nonzero height. The listener stays attached
                        // and runs on every later layout pass, but the margin is set only while it
                        // is still 0.
                        if (bottom > top) {
                            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tipsView.getLayoutParams();
                            if (lp.topMargin == 0) {
                                // place the tips 160dp below the vertical centre of the content view
                                float density = getResources().getDisplayMetrics().density;
                                // Example: at density 2.0 with a 1000 px tall content view, the
                                // margin is 2 * 320 / 2 + 500 = 820 px.
                                lp.topMargin = (int) (density * 320 / 2) + findViewById(android.R.id.content).getHeight() / 2;
                                // The layout request is posted rather than called directly,
                                // because a request made from inside a layout callback may not
                                // take effect during the pass in progress.
                                tipsView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        tipsView.requestLayout();
                                    }
                                });
                            }

                            FileLogger.debug("QrCodeActivity", "top margin=" + lp.topMargin);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onScanMessage(int what, String info) {
        if (FileLogger.isEnabled()) {
            FileLogger.debug("QrCodeActivity", "onScanInfo what=" + what + "; info=" + info);
        }
    }

    @Override
    public boolean acceptResult(String value) {
        if (FileLogger.isEnabled()) {
            FileLogger.debug("QrCodeActivity", "onScanData value=" + value);
        }

        // The caller reads the scanned text from the "data" extra of this result.
        setResult(RESULT_OK, new Intent().putExtra("data", value));
        finish();
        return true;
    }
}
