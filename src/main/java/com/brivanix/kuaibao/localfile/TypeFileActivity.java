/*
 * Lists the files of one category and returns the tapped file's path to its caller. The category
 * comes from "type_file_code". A FileLoadTask reads it in the background, picks a scan for that
 * code, sorts most results, and adds them to the adapter only while the adapter is still empty.
 * onCreate starts one load at once and schedules a second through DelayedFileLoader after 500 ms.
 * A tap on a row puts that one path in "file_select_result", sets RESULT_OK and closes.
 */
package com.brivanix.kuaibao.localfile;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import c.t.f_2;

import com.brivanix.kuaibao.R;

import app.shared.core.files.TypeFileAdapter;
import app.shared.core.files.scan.FileScanner;
import app.shared.core.files.task.DelayedTask;
import app.shared.core.list.BaseListAdapter;
import app.shared.core.list.OnItemEventListener;
import app.shared.core.ui.BaseActivity;
import app.shared.core.util.FileSorter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class TypeFileActivity extends BaseActivity implements OnItemEventListener, View.OnClickListener {

    public RecyclerView recyclerView;
    public TypeFileAdapter fileAdapter;
    /**
     * Read from the extra, and 0 when it is absent. Code 0 and any code not listed fall to the
     * default branch of doInBackground, which loads the same way as code 1.
     */
    public int fileType;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_file);
        recyclerView = (RecyclerView) findViewById(R.id.listview);
        findViewById(R.id.back).setOnClickListener(this);
        fileType = getIntent().getIntExtra("type_file_code", 0);
        fileAdapter = new TypeFileAdapter(new OnItemEventListener() {
            @Override
            public void onItemEvent(int type, int position, Object item) {
                // The item is cast to File, so the adapter must hand File rows here. The returned
                // list always holds exactly one path.
                File file = (File) item;
                ArrayList<String> result = new ArrayList<>();
                result.add(file.getPath());
                Intent intent = new Intent();
                intent.putStringArrayListExtra("file_select_result", result);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(fileAdapter);
        // If the executor rejects the task, the stack trace is printed and the delayed load below
        // is still scheduled.
        try {
            new FileLoadTask(this).execute();
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
        // A second load runs after 500 ms; only the first load that finishes fills the adapter.
        new DelayedFileLoader<TypeFileActivity>(this, 500);
    }

    @Override
    public void onItemEvent(int type, int position, Object item) {
    }

    /**
     * Starts a second FileLoadTask when DelayedTask calls onDelay.
     */
    public static class DelayedFileLoader<T> extends DelayedTask<TypeFileActivity> {

        public TypeFileActivity activity;

        public DelayedFileLoader(TypeFileActivity activity, int delay) {
            super(activity, delay);
        }

        @Override
        public void onDelay() {
            // targetRef comes from DelayedTask. A null result means the activity is gone, so no
            // load starts.
            activity = targetRef.get();
            if (activity == null) {
                return;
            }

            try {
                new FileLoadTask(activity).execute();
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    public static class FileLoadTask extends AsyncTask<Void, Void, ArrayList<File>> {
        /**
         * Held through a WeakReference so the task does not keep a closed activity alive; each
         * step re-reads it.
         */
        public WeakReference<TypeFileActivity> activityRef;

        public FileLoadTask(TypeFileActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPreExecute() {
            TypeFileActivity activity = activityRef.get();
        }

        @Override
        public ArrayList<File> doInBackground(Void... params) {
            // Stays null if the activity was collected before this ran. onPostExecute then finds
            // no activity either and does nothing.
            ArrayList<File> fileList = null;
            TypeFileActivity activity = activityRef.get();
            if (activity != null) {
                switch (activity.fileType) {
                    case 1:
                        fileList = f_2.l();
                        FileSorter.sort(fileList);
                        break;
                    case 2:
                        fileList = FileScanner.INSTANCE.scan(6);
                        FileSorter.sort(fileList);
                        break;
                    case 3:
                        fileList = FileScanner.INSTANCE.scan(5);
                        FileSorter.sort(fileList);
                        break;
                    // Codes 2, 3 and 4 pass 6, 5 and 8 to the scanner, and code 4 is the only
                    // result left unsorted.
                    case 4:
                        fileList = FileScanner.INSTANCE.scan(8);
                        break;
                    default:
                        fileList = f_2.l();
                        FileSorter.sort(fileList);
                        break;
                }
            }
            return fileList;
        }

        @Override
        public void onPostExecute(ArrayList<File> listItems) {
            TypeFileActivity activity = activityRef.get();
            // The emptiness check runs when each task finishes. If the first load returned an
            // empty list, the adapter stays empty, so the later load can still fill it. Items are
            // added at index items.size(), which is 0 here.
            if (activity != null && activity.fileAdapter.items.size() == 0) {
                BaseListAdapter adapter = activity.fileAdapter;
                adapter.addItems(adapter.items.size(), listItems);
            }
        }
    }
}
