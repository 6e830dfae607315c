/*
 * A photo picker with a three-column grid, a popup list of album folders, a preview button and a
 * done text that returns the chosen paths. selectedPaths holds the selection. It is seeded from
 * "default_result", replaced by the "preview_result" that comes back from request 99, and returned
 * under "select_result" when the done text is tapped. After each of these changes,
 * updateDoneButton runs so the count and preview labels match. The image query is supplied by
 * loaderCallbacks, registered under id 0 in onCreate.
 */
package com.brivanix.kuaibao.localfile;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.o.b.c_2;

import com.brivanix.kuaibao.R;

import app.shared.core.files.AlbumFolderAdapter;
import app.shared.core.files.AlbumItemClickListener;
import app.shared.core.files.MediaGridAdapter;
import app.shared.core.files.MediaGridListener;
import app.shared.core.files.PreviewButtonListener;
import app.shared.core.files.model.MediaFolder;
import app.shared.core.files.model.MediaItem;
import app.shared.core.global.AppContext;
import app.shared.core.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ResourcesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "skip_code" extra, and 0 when the extra is absent.
     */
    public int skipCode;
    /**
     * Fixed at 9 in onCreate and used as the second value of done_with_count. Four selected paths
     * format as 4 and 9.
     */
    public int maxCount;

    /**
     * onActivityResult may swap in a new list, and it passes that list to gridAdapter again, so
     * anything else holding the list must be updated the same way.
     */
    public ArrayList<String> selectedPaths = new ArrayList<>();
    public List<String> pendingPaths = new ArrayList<>();

    public RecyclerView gridView;
    public MediaGridAdapter gridAdapter;

    public AlbumFolderAdapter folderAdapter;

    public Button albumButton;
    public Button previewButton;
    public TextView countText;
    public View footerView;


    public ArrayList<MediaFolder> folders = new ArrayList<>();
    public ListPopupWindow albumPopup;
    public boolean hasPreviewed = false;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 99) {
            // clear the previous selection before applying the preview result
            for (String path : selectedPaths) {
                // A path that is no longer in the grid yields null and is skipped.
                MediaItem item = gridAdapter.findItem(path);
                if (item != null) {
                    item.isSelect = false;
                }
            }
            gridAdapter.notifyDataSetChanged();
            // Set even when the preview returns no list, because the old marks are already cleared
            // by this point.
            selectionChanged = true;
            ArrayList<String> resultPaths = data.getStringArrayListExtra("preview_result");
            if (resultPaths != null) {
                selectedPaths = resultPaths;
                updateDoneButton();
                gridAdapter.setSelectedPaths(selectedPaths);
            }
        }
    }

    public c.o.a.a.a_2<Cursor> loaderCallbacks = new c.o.a.a.a_2<Cursor>() {
        // Column order matters here: index 2, DATE_ADDED, drives the sort order built in a.
        public final String[] projection = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.MediaColumns._ID};

        @Override
        public c_2<Cursor> a(int id, Bundle args) {
            // Only id 0, the id registered in onCreate, gets a query. It builds a c.o.b.b over the
            // external images URI with selection SIZE>=2048 and order DATE_ADDED DESC, so newest
            // first. Any other id returns null.
            if (id == 0) {
                String selection = MediaStore.MediaColumns.SIZE + ">=2048";
                String sortOrder = projection[2] + " DESC";
                return new c.o.b.b(AppContext.instance.context,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
                        null, sortOrder);
            } else {
                return null;
            }
        }
    };


    /**
     * Refreshes the done text and preview button from selectedPaths. With 0 paths the done text is
     * hidden and preview is disabled. With 3 paths both are shown and the button reads the preview
     * string followed by (3).
     */
    public final void updateDoneButton() {
        // The "000000" entry is removed before counting so it never adds to the shown size. remove
        // drops only its first occurrence.
        if (selectedPaths.contains("000000")) {
            selectedPaths.remove("000000");
        }
        String text = getString(R.string.done_with_count, selectedPaths.size(), maxCount);
        countText.setText(text);
        boolean enableCount = selectedPaths.size() > 0;
        countText.setVisibility(enableCount ? View.VISIBLE : View.GONE);
        previewButton.setEnabled(enableCount);
        if (enableCount) {
            previewButton.setText(getResources().getString(R.string.preview) + "(" + selectedPaths.size() + ")");
        } else {
            previewButton.setText(getResources().getString(R.string.preview));
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_image_view) {
            finish();
        } else if (id == R.id.right_text_view) {
            // Returns the current selection to the caller under "select_result" and closes.
            Intent intent = new Intent();
            intent.putStringArrayListExtra("select_result", selectedPaths);
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.btnAlbum) {
            // The popup is built once, on the first album tap, and reused afterwards. Its height
            // is therefore measured from the folder count at that moment.
            if (albumPopup == null) {
                albumPopup = new ListPopupWindow(AppContext.instance.context);
                albumPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                albumPopup.setAdapter(folderAdapter);
                albumPopup.setContentWidth(ListPopupWindow.MATCH_PARENT);
                albumPopup.setWidth(ListPopupWindow.MATCH_PARENT);
                int folderCoverSize = getResources().getDimensionPixelOffset(R.dimen.folder_cover_size);
                int itemHeight = getResources().getDimensionPixelOffset(R.dimen.space_size) + folderCoverSize;
                int containerHeight = getResources().getDimensionPixelOffset(R.dimen.space_size) + itemHeight;
                // Each row is estimated as the cover size plus two space_size gaps. Example: cover
                // 120 and space 10 give 140 px per row, so 15 folders ask for 2100 px. On a 1920
                // px screen that reaches the cap, and the height becomes round(1920 × 0.6) = 1152.
                int preferredHeight = folderAdapter.getCount() * containerHeight;
                int maxHeight = getResources().getDisplayMetrics().heightPixels;
                if (preferredHeight >= maxHeight) {
                    preferredHeight = Math.round(maxHeight * 0.6f);
                    albumPopup.setHeight(preferredHeight);
                } else {
                    albumPopup.setHeight(ListPopupWindow.WRAP_CONTENT);
                }
                albumPopup.setAnchorView(footerView);
                albumPopup.setModal(true);
                albumPopup.setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);
                albumPopup.setOnItemClickListener(new AlbumItemClickListener(this));
            }
            if (albumPopup.isShowing()) {
                albumPopup.dismiss();
            } else {
                albumPopup.show();
                // selectedIndex 0 stays 0, and any other index n scrolls the list to n−1, so 3
                // shows row 2.
                int index = folderAdapter.selectedIndex;
                if (index != 0) {
                    index = index - 1;
                }
                albumPopup.getListView().setSelection(index);
            }
        } else if (id == R.id.btnPreview) {
        } else {
            // Any other id is passed to BaseActivity's onClick.
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resources);
        countText = (TextView) findViewById(R.id.right_text_view);
        countText.setOnClickListener(this);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        // Registers loaderCallbacks under id 0. The two checks throw when this runs during loader
        // creation or off the main thread.
        c.o.a.a loaderManager = c.o.a.a.b(this);
        c.o.a.a.a_2<Cursor> callbacks = loaderCallbacks;
        c.o.a.b loaderManagerImpl = (c.o.a.b) loaderManager;
        if (loaderManagerImpl.b_3.d) {
            throw new IllegalStateException("Called while creating a loader");
        }
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("initLoader must be called on the main thread");
        }
        // Looks up id 0. When nothing is found, c receives id 0 and the callbacks; otherwise the
        // found entry's l receives the manager's a_4 and the callbacks.
        c.o.a.b.a loaderInfo = loaderManagerImpl.b_3.c.e(0, null);
        if (loaderInfo == null) {
            loaderManagerImpl.c(0, null, callbacks, null);
        } else {
            loaderInfo.l(loaderManagerImpl.a_4, callbacks);
        }
        // Set before updateDoneButton can first run at the end of onCreate, so the first done text
        // already uses 9.
        maxCount = 9;
        AppContext app = AppContext.instance;
        gridView = (RecyclerView) findViewById(R.id.grid);
        footerView = (View) findViewById(R.id.photo_picker_footer);
        albumButton = (Button) findViewById(R.id.btnAlbum);
        albumButton.setOnClickListener(this);
        previewButton = (Button) findViewById(R.id.btnPreview);
        previewButton.setOnClickListener(this);
        skipCode = getIntent().getIntExtra("skip_code", 0);
        folderAdapter = new AlbumFolderAdapter(app.context);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(app.context, 3);
        gridAdapter = new MediaGridAdapter(new MediaGridListener(this));
        gridView.setLayoutManager(gridLayoutManager);
        gridView.setAdapter(gridAdapter);
        previewButton.setOnClickListener(new PreviewButtonListener(this));
        // Preselected paths are copied into selectedPaths, then the grid marks and labels are
        // refreshed. Without the extra, neither refresh runs here.
        ArrayList<String> defaults = getIntent().getStringArrayListExtra("default_result");
        if (defaults != null) {
            selectedPaths.addAll(defaults);
            gridAdapter.setSelectedPaths(selectedPaths);
            updateDoneButton();
        }
    }

    /**
     * False until onActivityResult handles an OK result from request 99.
     */
    public boolean selectionChanged;

}
