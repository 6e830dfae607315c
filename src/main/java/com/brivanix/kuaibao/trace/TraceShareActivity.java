/*
 * Loads the traces for the last 14-interval window into a list and saves the whole list as one
 * JPEG image. On share, the list is laid out at its full content height, drawn with nameView onto
 * a white bitmap and written to DCIM. The file is then added to MediaStore and a media scan is
 * broadcast, and the list's earlier on-screen layout is put back. The load request's callback sits
 * in taskQueue and is disposed in onDestroy.
 */
package com.brivanix.kuaibao.trace;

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

import d.c.a.http.ApiClient;
import app.recycler.ItemClickListener;
import app.trace.ui.TraceBriefAdapter;
import app.trace.ui.TraceShareCallback;
import app.ui.base.BaseActivity;
import app.ui.base.DisposableHolder;
import app.util.sys.AppUtils;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TraceShareActivity extends BaseActivity implements ItemClickListener {
    public RecyclerView recyclerView;
    public TraceBriefAdapter traceAdapter;
    public View nameView;
    /**
     * The single slot holds the callback of the trace load.
     */
    public DisposableHolder taskQueue = new DisposableHolder(1);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_share);
        getWindow().getDecorView().setBackgroundResource(R.color.bgListView);
        ((TextView) findViewById(R.id.title)).setText(R.string.share_trace);
        TextView option = findViewById(R.id.option);
        option.setText(R.string.share);
        option.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(traceAdapter = new TraceBriefAdapter(this));

        nameView = findViewById(R.id.name);
        int interval = 14;
        // Interval 14 is the same value MyTraceActivity passes to its TraceListFragment.
        Observable call = ApiClient.applySchedulers(ApiClient.api.loadTraces(interval));
        TraceShareCallback callback = new TraceShareCallback(this);
        call.subscribe(callback);
        taskQueue.set(0, callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        taskQueue.disposeAll();
    }

    @Override
    public void onItemClick(int action, int position, Object data) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.option) {
            // Nothing is saved while traceAdapter.getItemCount() is zero or less.
            if (traceAdapter.getItemCount() <= 0) {
                return;
            }

            // The current size and top are saved so the on-screen layout can be restored after
            // the capture.
            int height = recyclerView.getHeight();
            int width = recyclerView.getWidth();
            int top = recyclerView.getTop();
            FileOutputStream fos = null;
            try {
                // lay out the whole list so that every item gets drawn
                recyclerView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST));
                // The height is measured AT_MOST (1<<29)-1, which is 536870911 pixels, so the list
                // can take all the height its content needs.
                int measuredHeight = recyclerView.getMeasuredHeight();
                recyclerView.layout(0, 0, recyclerView.getMeasuredWidth(), measuredHeight);

                // A full-height ARGB_8888 bitmap uses four bytes per pixel; for example, 1080 wide
                // and 5000 tall is 21,600,000 bytes.
                Bitmap b = Bitmap.createBitmap(width, measuredHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);
                canvas.drawColor(Color.WHITE);
                recyclerView.draw(canvas);

                // nameView is drawn on the same canvas without any translation, so it lands at the
                // bitmap's top-left corner over the list.
                nameView.draw(canvas);

                // The pattern gives names such as eight digits, a dash, six digits, a dash, three
                // digits, then ".jpg"; milliseconds keep quick repeated saves apart.
                String fileName = AppUtils.formatDateMillis("yyyyMMdd-HHmmss-SSS",
                        System.currentTimeMillis()) + ".jpg";
                File file = new File(Environment.getExternalStorageDirectory(), "/" + Environment.DIRECTORY_DCIM + "/" + fileName);

                fos = new FileOutputStream(file);
                b.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                // The image is added to MediaStore, and a scan of the written file is broadcast so
                // gallery apps can see it.
                MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), fileName, null);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                AppUtils.showLongToast(R.string.image_saved);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(R.string.save_failed);
            } finally {
                // restore the original layout
                recyclerView.layout(0, top, width, top + height);
                // The stream is closed whether or not the capture succeeded; a close failure is
                // only printed.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            super.onClick(v);
        }
    }
}
