/*
 * Shows a trace list and saves it as a JPEG picture. onCreate sets up a vertical RecyclerView with
 * a TraceAdapter and starts Api.service.query(14) with a TraceObserver bound to this activity. The
 * observer is kept in requestHelper so onDestroy can dispose it. Tapping the option button renders
 * the list at its full content height into a bitmap, writes it under DCIM, registers it with the
 * media store and then lays the list out at its on-screen bounds again.
 */
package com.brivanix.kuaibao.report;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.core.shared.event.UpdateListener;
import app.core.shared.net.Api;
import app.core.shared.trace.TraceAdapter;
import app.core.shared.trace.TraceObserver;
import app.core.shared.ui.BaseActivity;
import app.core.shared.ui.DisposableBag;
import app.core.shared.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TraceShareActivity extends BaseActivity implements UpdateListener {
    public RecyclerView traceList;
    public TraceAdapter adapter;
    public View nameView;
    /**
     * Holds one slot; slot 0 carries the trace request observer.
     */
    public DisposableBag requestHelper = new DisposableBag(1);

    @Override
    public void onUpdate(int what, int state, Object result) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.option) {
            // With no trace rows there is nothing to draw, so no file is written.
            if (adapter.getDataCount() <= 0) return;
            FileOutputStream outputStream = null;
            try {
                // Saves the on-screen bounds so the list can be laid out again after the capture.
                int h = traceList.getHeight();
                int w = traceList.getWidth();
                int t = traceList.getTop();
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
                // MeasureSpec keeps the mode in the top two bits, so the size is shifted down to
                // fit. AT_MOST with this large cap lets the list measure every row instead of only
                // the visible ones.
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
                traceList.measure(widthMeasureSpec, heightMeasureSpec);
                // Laying out at 0,0 makes the list draw from the bitmap's top edge.
                traceList.layout(0, 0, traceList.getMeasuredWidth(), traceList.getMeasuredHeight());
                Bitmap b = Bitmap.createBitmap(w, traceList.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                // JPEG stores no transparency, so the bitmap is filled white first to give the
                // list a solid background.
                c.drawColor(Color.WHITE);
                traceList.draw(c);
                // nameView is drawn onto the same canvas after the list, so it lands on top of the
                // list at the canvas origin.
                nameView.draw(c);
                // Millisecond precision gives each save its own file name.
                String fileName = CommonUtils.formatTime("yyyyMMdd-HHmmss-SSS", System.currentTimeMillis()) + ".jpg";
                File file = new File(Environment.getExternalStorageDirectory(), "/" + Environment.DIRECTORY_DCIM + "/" + fileName);
                outputStream = new FileOutputStream(file);
                b.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                // insertImage adds a copy to the gallery, and the scan broadcast makes the DCIM
                // file itself show up as well.
                MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), fileName, null);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                CommonUtils.showToast(R.string.image_saved, 1);
                // restore the list to its on-screen position after the full-height capture
                traceList.layout(0, t, w, h + t);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is still null when an exception came before it was opened.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_share);
        getWindow().getDecorView().setBackgroundResource(R.color.bgListView);
        ((TextView) findViewById(R.id.title)).setText(R.string.share_trace);
        TextView optionView = (TextView) findViewById(R.id.option);
        optionView.setText(R.string.share);
        optionView.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        traceList = (RecyclerView) findViewById(R.id.list);
        traceList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new TraceAdapter(this);
        traceList.setAdapter(adapter);

        nameView = findViewById(R.id.name);
        TraceObserver observer = new TraceObserver(this);
        Api.schedule(Api.service.query(14)).a(observer);
        requestHelper.add(0, observer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestHelper.dispose();
    }
}
