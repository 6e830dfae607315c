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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.file.model.FileItem;
import app.file.ui.FolderAdapter;
import app.file.ui.FolderItemClickListener;
import app.file.ui.ImagePreviewFragment;
import app.file.ui.ImageSelectAdapter;
import app.recycler.ItemClickListener;
import app.ui.base.ResultListener;
import core.chat.ChatHelper;
import app.util.sys.AppUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The chat's photo picker: the device's images by folder (all images first), up to 9 checked;
 * "send" returns them as `data` (a List of FileItem), as FileSelectActivity does. Tapping a picture
 * previews the folder from it, "preview" the checked ones (ImagePreviewFragment, which marks in
 * selectedItems itself, reports each change as 205 and its done as 1).
 */
public class ImageSelectActivity extends AppCompatActivity implements ItemClickListener, View.OnClickListener, ResultListener {
    public int selectedFolder;
    public FolderAdapter folderAdapter;
    public Dialog folderDialog;
    public ImageSelectAdapter imageAdapter;
    public TextView titleView;
    public final List<FileItem> selectedItems = new ArrayList<>();
    public Disposable loader;
    /** What the open preview reads through ChatHelper.previewRef (a weak reference): "files" and "marks". */
    public FileItem previewItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        titleView = findViewById(R.id.title);
        titleView.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
        findViewById(R.id.preview).setOnClickListener(this);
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
        // 3: the check box; 20: the picture itself, which opens the preview there
        if (type == 20)
            showPreview(index);
        if (type != 3)
            return;
        FileItem item = imageAdapter.items.get(index);
        boolean checked = (Boolean) data;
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

    /** Opens the preview over the grid at index of the folder shown, or (-1) on the checked images only. */
    public void showPreview(int index) {
        if (index == -1 && selectedItems.isEmpty())
            return;
        previewItem = new FileItem(1, titleView.getText().toString());
        previewItem.extra.put("files", new ArrayList<>(imageAdapter.items));
        previewItem.extra.put("marks", selectedItems);
        ChatHelper.previewRef = new WeakReference<>(previewItem);
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment)
                .addToBackStack(null).commit();
    }

    @Override
    public void onResult(int action, int result, Object data) {
        if (action == 205) {
            // the preview has already put the item in or out of selectedItems: the grid follows
            int index = imageAdapter.items.indexOf(data);
            if (index != -1)
                imageAdapter.setSelected(index, result != 0);
        } else if (action == 1) {
            sendSelection();
        }
    }

    /** Returns the checked images to the chat (nothing when none is checked) and closes. */
    public void sendSelection() {
        if (!selectedItems.isEmpty())
            setResult(RESULT_OK, new Intent().putExtra("data", new ArrayList<>(selectedItems)));
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title) {
            folderDialog.show();
        } else if (id == R.id.preview) {
            showPreview(-1);
        } else if (id == R.id.send) {
            sendSelection();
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
