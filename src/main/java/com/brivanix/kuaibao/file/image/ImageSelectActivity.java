package com.brivanix.kuaibao.file.image;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.file.model.FileItem;
import app.file.ui.FolderAdapter;
import app.file.ui.FolderItemClickListener;
import app.file.ui.ImageSelectAdapter;
import app.recycler.ItemClickListener;
import app.util.sys.AppUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The chat's photo picker: the device's images by folder (all images first), up to 9 checked;
 * "send" returns them as `data` (a List of FileItem), as FileSelectActivity does.
 */
public class ImageSelectActivity extends AppCompatActivity implements ItemClickListener, View.OnClickListener {
    public int selectedFolder;
    public FolderAdapter folderAdapter;
    public Dialog folderDialog;
    public ImageSelectAdapter imageAdapter;
    public TextView titleView;
    public final List<FileItem> selectedItems = new ArrayList<>();
    public Disposable loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        titleView = findViewById(R.id.title);
        titleView.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
        RecyclerView grid = findViewById(R.id.list);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        imageAdapter = new ImageSelectAdapter(this);
        grid.setAdapter(imageAdapter);

        folderAdapter = new FolderAdapter(this);
        ListView folderList = new ListView(this);
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new FolderItemClickListener(this));
        folderDialog = new Dialog(this);
        folderDialog.setContentView(folderList);

        loader = Observable.fromCallable(this::loadFolders).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::showFolders, Throwable::printStackTrace);
    }

    /** The images of MediaStore, newest first, grouped by folder; the first folder holds them all. */
    public List<FileItem> loadFolders() {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        FileItem all = new FileItem(1, getString(R.string.all_images));
        ArrayList<FileItem> allFiles = new ArrayList<>();
        Map<String, ArrayList<FileItem>> byFolder = new LinkedHashMap<>();
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC")) {
            while (c != null && c.moveToNext()) {
                FileItem item = new FileItem(c.getString(3));
                item.uid = c.getLong(0);
                item.name = c.getString(1);
                item.size = c.getLong(2);
                item.mime = c.getString(4);
                item.time = c.getLong(5);
                item.type = 1;
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, item.uid);
                item.uri = uri.toString();
                String folder = c.getString(6) == null ? "" : c.getString(6);
                item.root = folder;
                allFiles.add(item);
                byFolder.computeIfAbsent(folder, k -> new ArrayList<>()).add(item);
            }
        }
        List<FileItem> folders = new ArrayList<>();
        all.extra.put("files", allFiles);
        all.extra.put("cover", allFiles.isEmpty() ? null : allFiles.get(0).path);
        folders.add(all);
        for (Map.Entry<String, ArrayList<FileItem>> e : byFolder.entrySet()) {
            FileItem folder = new FileItem(1, e.getKey());
            folder.extra.put("files", e.getValue());
            folder.extra.put("cover", e.getValue().get(0).path);
            folders.add(folder);
        }
        return folders;
    }

    @SuppressWarnings("unchecked")
    public void showFolders(List<FileItem> folders) {
        folderAdapter.items = folders;
        folderAdapter.notifyDataSetChanged();
        selectedFolder = 0;
        titleView.setText(folders.get(0).name);
        imageAdapter.replaceAll((List<FileItem>) folders.get(0).extra.get("files"));
    }

    @Override
    public void onItemClick(int type, int index, Object data) {
        // 3: the check box; 20: the picture itself, which toggles it too
        if (type != 3 && type != 20)
            return;
        FileItem item = imageAdapter.items.get(index);
        boolean checked = type == 3 ? (Boolean) data : !selectedItems.contains(item);
        if (checked && !selectedItems.contains(item)) {
            if (selectedItems.size() >= 9) {
                AppUtils.showToast(R.string.select_max_9);
                imageAdapter.setSelected(index, false);
                return;
            }
            selectedItems.add(item);
        } else if (!checked) {
            selectedItems.remove(item);
        }
        imageAdapter.setSelected(index, checked);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title) {
            folderDialog.show();
        } else if (id == R.id.send) {
            if (!selectedItems.isEmpty())
                setResult(RESULT_OK, new Intent().putExtra("data", new ArrayList<>(selectedItems)));
            finish();
        } else if (id == R.id.back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loader != null)
            loader.dispose();
    }
}
