/*
 * Lists seven file categories (all files, APK, documents, archives, large files, audio, video) and
 * lets the user pick files from one of them to return to the caller. Each category is a FileItem
 * whose file list is loaded on an RxJava io thread and stored in its `extra` map under "files".
 * Categories 1 to 6 start loading in onCreate and push their counts into the adapter when done.
 * Category 0 loads only when tapped, behind a waiting dialog. Opening a category publishes it
 * through `ChatHelper.fileRef` and stacks a FileSelectFragment. Selection changes arrive through
 * onResult, and the option button returns the chosen files.
 */
package com.brivanix.kuaibao.file.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.brivanix.kuaibao.R;

import app.dialog.WaitingDialog;
import app.file.model.FileItem;
import app.file.select.AllFilesQueryTask;
import app.file.select.ApkQueryTask;
import app.file.select.ArchiveQueryTask;
import app.file.select.AudioQueryTask;
import app.file.select.DocumentQueryTask;
import app.file.select.FileCategoryAdapter;
import app.file.select.FileSelectFragment;
import app.file.select.LargeFileQueryTask;
import app.file.select.VideoQueryTask;
import app.recycler.ItemClickListener;
import app.menu.MenuItem;
import app.util.sys.AppUtils;
import app.ui.base.BaseActivity;
import app.ui.base.DisposableHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

public class FileSelectActivity extends BaseActivity implements ItemClickListener {
    /**
     * Set while the all-files list is loading behind the dialog, so a load that finishes while the
     * activity is paused is shown later by onResume.
     */
    public boolean waitingForFiles;
    public TextView optionButton;
    /**
     * Index i matches adapter row i, because onCreate builds each entry from the title of the row
     * at the same position.
     */
    public final FileItem[] categories = new FileItem[7];
    /**
     * Holds one subscription slot per category index, so a category's load can be replaced or
     * cancelled on its own.
     */
    public final DisposableHolder loaderManager = new DisposableHolder(categories.length);
    public final List<FileItem> selectedFiles = new ArrayList<>();
    public FileCategoryAdapter adapter;

    /**
     * Repeats `str` `i` times joined by " OR ". For example, "a=?" with 3 gives "a=? OR a=? OR
     * a=?", and 0 or a negative count gives an empty string. The activity argument is only
     * null-checked.
     */
    public static String buildOrClause(FileSelectActivity fileSelectActivity, String str, int i) {
        Objects.requireNonNull(fileSelectActivity);
        StringBuilder sb = new StringBuilder();
        for (int i2 = 0; i2 < i; i2++) {
            if (i2 != 0) {
                sb.append(" OR ");
            }
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * Subscribes first, then hands any earlier subscription in the same slot to dispose2 before
     * overwriting the slot with the new one.
     */
    public final void startLoader(final int index, Callable<List<FileItem>> callable) {
        Disposable disposable = loadFiles(index, callable);
        loaderManager.dispose2(index);
        loaderManager.slots[index] = disposable;
    }

    /**
     * The callable runs on the io scheduler and its list is delivered on the main thread. This is
     * why the consumer may touch the adapter and fragments.
     */
    public final Disposable loadFiles(final int index, Callable<List<FileItem>> queryTask) {
        Objects.requireNonNull(queryTask, "supplier is null");
        return Observable.fromCallable(queryTask).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<FileItem>>() {
            @Override
            public void accept(List<FileItem> item) throws Exception {
                // The list is stored before anything else, because showCategory and onResume both
                // read it from the category's extra map.
                categories[index].extra.put("files", item);
                loaderManager.dispose2(index);
                // For categories 1 to 6 only the row's payload changes: a list of 12 files sends
                // the text "12" with payload code 16.
                if (index != 0) {
                    adapter.dispatchPayload(16, index, String.valueOf(item.size()));
                } else if (FileSelectActivity.this.isLifecycleResumed()) {
                    waitingForFiles = false;
                    showCategory(0);
                }
            }
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }

    public final void showCategory(int index) {
        FileItem category = this.categories[index];
        // A weak reference is published, so the shared static field does not keep the category
        // alive after it is gone.
        if (category != null) {
            core.chat.ChatHelper.fileRef = new WeakReference<>(category);
        } else {
            core.chat.ChatHelper.fileRef = null;
        }
        // Each opened category starts with an empty selection and a zero count.
        selectedFiles.clear();
        updateSelectedCount(0);
        // 0 is View.VISIBLE. onBackPressed hides the button again when the fragment is popped.
        optionButton.setVisibility(0);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        beginTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
        beginTransaction.add(android.R.id.content, new FileSelectFragment());
        // Adding to the back stack lets Back remove the fragment and return to the category list.
        beginTransaction.addToBackStack(null);
        beginTransaction.commit();
    }

    public void updateSelectedCount(int count) {
        // Formats the button text from the current count and a fixed 9. For example, 3 selected
        // passes (3, 9).
        optionButton.setText(getString(R.string.done_with_count, new Object[]{Integer.valueOf(count), Integer.valueOf(9)}));
    }

    @Override
    public void onItemClick(int res, int position, Object obj) {
        switch (res) {
            case 1:
                // Only the all-files row can be tapped before its list exists. Other rows open at
                // once even if their load has not finished yet.
                if (position == 0 && this.categories[0].extra.get("files") == null) {
                    waitingForFiles = true;
                    WaitingDialog loading = new WaitingDialog(this);
                    loading.layoutRes = R.layout.dialog_waiting;
                    loading.setMessageRes(R.string.wait_load);
                    loading.subscription = loadFiles(0, new AllFilesQueryTask(this));
                    loading.show();
                    // Storing the dialog in slot 0 lets onDestroy release it along with the
                    // pending load.
                    loaderManager.set(0, loading);
                    return;
                }
                showCategory(position);
                return;
            default:
                return;
        }
    }

    @Override
    public void onResult(int action, int result, Object objects) {
        // Action 205 carries one FileItem: a non-zero result adds it to the selection, and zero
        // removes it.
        if (action == 205) {
            FileItem file = (FileItem) objects;
            if (result != 0) {
                selectedFiles.add(file);
            } else {
                selectedFiles.remove(file);
            }
            updateSelectedCount(selectedFiles.size());
        }
    }

    @Override
    public void onBackPressed() {
        // 4 is View.INVISIBLE. It hides the done button before Back pops the category fragment.
        optionButton.setVisibility(4);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == optionButton) {
            // -1 is RESULT_OK. The ArrayList of selected files is passed as a Serializable under
            // "data".
            setResult(-1, new Intent().putExtra("data", (Serializable) selectedFiles));
            finish();
            return;
        }
        super.onClick(view);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().getDecorView().setBackgroundResource(R.color.bgListView);
        setContentView(R.layout.activity_file_select);
        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new FileCategoryAdapter(this);

        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        StatFs fs = new StatFs(absolutePath);
        long blockSizeLong = fs.getBlockSizeLong();
        long blockCountLong = fs.getBlockCountLong();
        // Free space is available blocks × block size, and total is block size × block count. For
        // example, 1,000 free blocks of 4,096 bytes gives 4,096,000 bytes.
        String storage = getString(R.string.localfile_allfile_sdcard_size,
                AppUtils.formatSize(fs.getAvailableBlocksLong() * blockSizeLong),
                AppUtils.formatSize(blockSizeLong * blockCountLong));
        SpannableStringBuilder span = new SpannableStringBuilder(storage);
        // Only the text before the first '/' gets the textMain2 colour. Without a '/', the string
        // is left uncoloured.
        int index = storage.indexOf('/');
        if (index != -1) {
            span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.textMain2)), 0, index, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // Rows must be added in category-index order, because the loop below and the loaders map
        // positions 0 to 6 to these rows.
        adapter.add2(new MenuItem(R.string.localfile_file_allfile, R.mipmap.ic_comm_folder, span));

        adapter.add2(new MenuItem(R.string.comm_apk, R.mipmap.ic_comm_apk, null));
        adapter.add2(new MenuItem(R.string.comm_document, R.mipmap.ic_comm_document, null));
        adapter.add2(new MenuItem(R.string.comm_zip, R.mipmap.ic_comm_zip, null));
        adapter.add2(new MenuItem(R.string.localfile_file_big, R.mipmap.ic_comm_big, null));
        adapter.add2(new MenuItem(R.string.audio, R.mipmap.ic_comm_big, null));
        adapter.add2(new MenuItem(R.string.video, R.mipmap.ic_comm_big, null));

        list.setAdapter(adapter);

        int i = 0;
        while (i < categories.length) {
            // The adapter must already hold seven rows, because each category takes its title from
            // the row at the same index.
            categories[i] = new FileItem(5, getString(((MenuItem) adapter.getItem(i)).titleRes));
            i++;
        }
        findViewById(R.id.back).setOnClickListener(this);
        optionButton = (TextView) findViewById(R.id.option);
        optionButton.setOnClickListener(this);

        // The all-files category is not loaded here; onItemClick loads it on first tap.
        startLoader(1, new ApkQueryTask(this));
        startLoader(2, new DocumentQueryTask(this));
        startLoader(3, new ArchiveQueryTask(this));
        startLoader(4, new LargeFileQueryTask(this));
        startLoader(5, new AudioQueryTask(this));
        startLoader(6, new VideoQueryTask(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any loads still running so their callbacks do not update a destroyed activity.
        loaderManager.disposeAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up an all-files load that finished while the activity was paused.
        if (waitingForFiles && this.categories[0].extra.get("files") != null) {
            waitingForFiles = false;
            showCategory(0);
        }
    }
}
