/*
 * Shows a vertical list of file categories and passes a chosen file back to its caller. onCreate
 * builds the list with a FileCategoryAdapter, whose clicks go to a FileCategoryClickListener
 * holding this activity, and hands the output of a FileCategorySource to a FileCategoryConsumer
 * built with this activity. launch opens TypeFileActivity for one category under request code 0.
 * onActivityResult takes the path list that comes back, stores it under a new key as this
 * activity's own result and closes.
 */
package com.brivanix.kuaibao.localfile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.shared.core.files.FileCategoryAdapter;
import app.shared.core.files.FileCategoryClickListener;
import app.shared.core.files.FileCategoryConsumer;
import app.shared.core.files.FileCategorySource;
import app.shared.core.files.page.FileBaseActivity;
import app.shared.core.list.OnItemEventListener;

import java.util.ArrayList;

public class FileActivity extends FileBaseActivity implements OnItemEventListener, View.OnClickListener {
    public RecyclerView recyclerView;
    public FileCategoryAdapter adapter;

    /**
     * Opens TypeFileActivity for a result. The code goes in "type_file_code", which
     * TypeFileActivity reads as its fileType, and request code 0 is the one onActivityResult
     * matches.
     */
    public static void launch(final FileActivity activity, final int code) {
        Intent intent = new Intent(activity, TypeFileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type_file_code", code);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from request 0 is forwarded, so a cancelled pick leaves this screen
        // open.
        if (resultCode == RESULT_OK && requestCode == 0) {
            //选完文件头发回数组
            ArrayList<String> resultList = data.getStringArrayListExtra("file_select_result");
            Intent intent = new Intent();
            // The key changes from "file_select_result" to "resourse_select_result", keeping that
            // spelling, so this activity's caller must read the latter.
            intent.putStringArrayListExtra("resourse_select_result", resultList);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_localfile_file);
        findViewById(R.id.back).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.listview);
        adapter = new FileCategoryAdapter(new FileCategoryClickListener(this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        FileCategorySource source = new FileCategorySource();
        // This chain is set up only after the RecyclerView has its layout manager and adapter, and
        // it hands the FileCategorySource's output to a FileCategoryConsumer built with this
        // activity.
        new e.a.n.e.b.c_2<>(source).k(e.a.q.a.d).h(e.a.j.a.a.a())
                .i(new FileCategoryConsumer(this), e.a.n.b.a.d, e.a.n.b.a.b, e.a.n.b.a.c);
    }

    /**
     * Required by OnItemEventListener but empty, because category clicks go to the
     * FileCategoryClickListener passed to the adapter.
     */
    @Override
    public void onItemEvent(int type, int position, Object item) {

    }


}
