/*
 * Shows a vertical file list backed by FileAdapter and lets the user open a category file picker.
 * A FileLoadRunnable runs on its own single background thread and writes into a FileViewModel,
 * whose files LiveData is observed here through FileObserver. startTypeFilePicker launches
 * TypeFileActivity with request code 0. When that returns RESULT_OK, the chosen paths are passed
 * on to this activity's caller and this screen closes.
 */
package com.brivanix.kuaibao.PhoneResourses;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.common.core.callback.SelectCallback;
import app.common.core.picker.FileAdapter;
import app.common.core.picker.FileAdapterListener;
import app.common.core.picker.FileLoadRunnable;
import app.common.core.picker.FileObserver;
import app.common.core.picker.FileViewModel;
import app.common.core.picker.base.PickerBaseActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileActivity extends PickerBaseActivity implements SelectCallback, View.OnClickListener {

    public RecyclerView listView;
    public FileAdapter adapter;
    public FileViewModel viewModel;

    /**
     * Uses request code 0, which is the only code onActivityResult acts on; the type code is read
     * there under "type_file_code".
     */
    public static void startTypeFilePicker(FileActivity context, int typeFileCode) {
        Intent intent = new Intent(context, TypeFileActivity.class);
        Bundle extras = new Bundle();
        extras.putInt("type_file_code", typeFileCode);
        intent.putExtras(extras);
        context.startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code does nothing, so this screen stays open.
        if (RESULT_OK == resultCode && requestCode == 0) {
            ArrayList<String> files = data.getStringArrayListExtra("file_select_result");
            Intent intent = new Intent();
            // The paths arrive under "file_select_result" and are re-sent under a different key,
            // "resourse_select_result", which is the key this activity's caller reads.
            intent.putStringArrayListExtra("resourse_select_result", files);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_localfile_file);
        findViewById(R.id.back).setOnClickListener(this);
        listView = (RecyclerView) findViewById(R.id.listview);
        adapter = new FileAdapter(new FileAdapterListener(this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        // Scoping the provider to this activity keeps the same FileViewModel across configuration
        // changes.
        viewModel = new ViewModelProvider(FileActivity.this).get(FileViewModel.class);
        // load the files on a background thread
        ExecutorService loader = Executors.newSingleThreadExecutor();
        loader.execute(new FileLoadRunnable(viewModel));
        // shutdown lets the already queued load finish but accepts no new tasks, so the thread
        // ends once loading is done.
        loader.shutdown();
        // Registering after the load has been queued loses nothing, because LiveData hands its
        // latest value to an observer when it becomes active.
        viewModel.files.observe(this, new FileObserver(this));
    }


}
