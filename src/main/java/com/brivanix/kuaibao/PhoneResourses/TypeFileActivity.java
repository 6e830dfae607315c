/*
 * Lists the files of one category, chosen by the "type_file_code" extra, and returns the path of a
 * tapped file to the caller. LoadFilesTask fetches the list on an AsyncTask background thread and
 * picks its source from fileType. It then appends the results to the FileListAdapter on the main
 * thread. An ActivityTimeoutTask is also created with a 500 ms timeout.
 */
package com.brivanix.kuaibao.PhoneResourses;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.b.k.r;

import com.brivanix.kuaibao.R;

import app.common.core.callback.SelectCallback;
import app.common.core.picker.FileListAdapter;
import app.common.core.picker.scan.FileScanner;
import app.common.core.picker.task.TimedTask;
import app.common.core.util.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class TypeFileActivity extends BaseActivity implements SelectCallback, View.OnClickListener {

    public RecyclerView listView;
    public FileListAdapter fileAdapter;
    /**
     * Codes 1 to 4 pick a source; 0 and any other value take the same default branch as 1.
     */
    public int fileType;

    @Override
    public void onSelected(int position, int type, Object data) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    public static class ActivityTimeoutTask<T> extends TimedTask<TypeFileActivity> {

        public TypeFileActivity activity;

        /**
         * The constructor only hands the activity and the timeout in milliseconds to TimedTask.
         */
        public ActivityTimeoutTask(TypeFileActivity activity, int timeoutMs) {
            super(activity, timeoutMs);
        }

    }

    public static class LoadFilesTask extends AsyncTask<Void, Void, ArrayList<File>> {

        /**
         * A weak reference lets a finished activity be collected while the task is still pending.
         */
        public WeakReference<TypeFileActivity> activityRef;

        public LoadFilesTask(TypeFileActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public ArrayList<File> doInBackground(Void... params) {
            // If the activity is already gone, the task returns null and does no work.
            final TypeFileActivity activity = activityRef.get();
            ArrayList<File> files = null;
            if (activity != null) {
                // Results for code 4 are left in scan order. Every other branch sorts them with
                // FileUtils.sortFiles.
                switch (activity.fileType) {

                    case 1:
                        files = r.O();
                        FileUtils.sortFiles(files);
                        break;
                    case 2:
                        files = FileScanner.INSTANCE.scan(6);
                        FileUtils.sortFiles(files);
                        break;
                    case 3:
                        files = FileScanner.INSTANCE.scan(5);
                        FileUtils.sortFiles(files);
                        break;
                    case 4:
                        files = FileScanner.INSTANCE.scan(8);
                        break;
                    default:
                        files = r.O();
                        FileUtils.sortFiles(files);
                        break;

                }

            }
            return files;
        }

        @Override
        public void onPostExecute(ArrayList<File> files) {
            final TypeFileActivity activity = activityRef.get();
            if (activity != null) {
                // Inserting at the adapter's current size appends the new files after any items
                // already shown.
                activity.fileAdapter.addAll(activity.fileAdapter.items.size(), files);
            }
        }

        @Override
        public void onPreExecute() {
            final TypeFileActivity activity = activityRef.get();

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_file);
        listView = (RecyclerView) findViewById(R.id.listview);
        findViewById(R.id.back).setOnClickListener(this);
        // A missing extra yields 0, which falls to the default branch.
        fileType = getIntent().getIntExtra("type_file_code", 0);

        // a picked file is returned to the caller as a one-item path list
        fileAdapter = new FileListAdapter(new SelectCallback() {
            @Override
            public void onSelected(int position, int type, Object data) {
                // The cast relies on FileListAdapter passing a File as data.
                File file = (File) data;
                ArrayList<String> files = new ArrayList<String>();
                files.add(file.getPath());
                Intent intent = new Intent();
                // FileActivity reads this same "file_select_result" key when request code 0
                // returns OK.
                intent.putStringArrayListExtra("file_select_result", files);
                TypeFileActivity.this.setResult(RESULT_OK, intent);
                TypeFileActivity.this.finish();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(fileAdapter);

        // execute can throw RejectedExecutionException when the executor refuses the task.
        // Catching it keeps the screen open with an empty list.
        try {
            new LoadFilesTask(this).execute();
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }

        // 500 is the timeout in milliseconds passed to TimedTask.
        new ActivityTimeoutTask<TypeFileActivity>(this, 500);

    }


}
