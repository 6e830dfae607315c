/*
 * Photo picker screen with a three-column grid of PhotoAdapter items, an album popup listing
 * folders, and a preview button. Images are queried from MediaStore through a CursorLoader. The
 * current selection lives in selectedPaths. Tapping the done text returns that list under
 * "select_result". Returning from preview with request code 99 replaces the selection, and
 * updateDoneState keeps the done text and preview button in step with its size against maxCount.
 */
package com.brivanix.kuaibao.PhoneResourses;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.common.core.base.BaseActivity;
import app.common.core.global.holder.AppHolder;
import app.common.core.picker.FolderAdapter;
import app.common.core.picker.FolderItemClickListener;
import app.common.core.picker.PhotoAdapter;
import app.common.core.picker.PhotoAdapterListener;
import app.common.core.picker.PreviewClickListener;
import app.common.core.picker.model.PhotoItem;
import app.common.core.picker.model.SelectablePhoto;

import java.util.ArrayList;
import java.util.List;

public class ResourcesActivity extends BaseActivity implements View.OnClickListener {

    public Button previewButton;
    public Button albumButton;
    public ListPopupWindow folderPopup;
    public View footerView;
    public TextView doneText;
    // select result
    public ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * The whole list is replaced, not merged, when preview returns.
     */
    public List<String> pendingPaths = new ArrayList<>();
    public ArrayList<PhotoItem> photoItems = new ArrayList<>();
    public RecyclerView photoGrid;

    public FolderAdapter folderAdapter;
    public PhotoAdapter photoAdapter;

    // config
    public int maxCount;

    /**
     * Read from the "skip_code" extra, defaulting to 0.
     */
    public int skipCode;
    public boolean isLoading = false;
    /**
     * Set to true whenever a preview result with request code 99 comes back OK.
     */
    public boolean resultChanged;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && requestCode == 99) {
            // Existing marks are cleared first, so photos that were deselected in preview do not
            // stay checked once the new list is applied.
            for (String path : selectedPaths) {
                SelectablePhoto photo = photoAdapter.findItem(path);
                if (photo != null) {
                    photo.isSelect = false;
                }
            }
            photoAdapter.notifyDataSetChanged();
            resultChanged = true;
            ArrayList<String> previewSelected = data.getStringArrayListExtra("preview_result");
            if (previewSelected != null) {
                selectedPaths = previewSelected;
                updateDoneState();
                photoAdapter.selectPaths(selectedPaths);
            }
        }
    }

    public LoaderManager.LoaderCallbacks<Cursor> cursorCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        // The column order matters: columns[2] is DATE_ADDED, which the query sorts on.
        public final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media._ID};

        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            if (id == 0) {
                // Only loader id 0, the id passed to initLoader, gets a query. It keeps images of
                // at least 10240 bytes, newest first; any other id yields null.
                return new CursorLoader(AppHolder.context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                        MediaStore.Images.Media.SIZE + ">=10240", null, columns[2] + " DESC");
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resources);
        doneText = (TextView)findViewById(R.id.right_text_view);
        doneText.setOnClickListener(this);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        // photos
        LoaderManager.getInstance(this).initLoader(0, null, cursorCallbacks);
        // config
        maxCount = 9;

        // initViews
        photoGrid = (RecyclerView) findViewById(R.id.grid);
        footerView = findViewById(R.id.photo_picker_footer);
        albumButton = (Button) findViewById(R.id.btnAlbum);
        albumButton.setOnClickListener(this);
        previewButton = (Button) findViewById(R.id.btnPreview);
        // A View holds one click listener, so the PreviewClickListener set later replaces this
        // one.
        previewButton.setOnClickListener(this);


        Intent intent = getIntent();
        skipCode = intent.getIntExtra("skip_code", 0);
        // adapters
        folderAdapter = new FolderAdapter(AppHolder.context);
        // AppHolder.context is used in place of this activity for the layout manager and folder
        // adapter.
        GridLayoutManager layoutManager = new GridLayoutManager(AppHolder.context, 3);
        photoAdapter = new PhotoAdapter(new PhotoAdapterListener(this));
        photoGrid.setLayoutManager(layoutManager);
        photoGrid.setAdapter(photoAdapter);
        // event
        previewButton.setOnClickListener(new PreviewClickListener(this));
        // default select
        ArrayList<String> defaultSelected = getIntent().getStringArrayListExtra("default_result");
        if (defaultSelected != null) {
            defaultSelected.size();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_view:
                onBackPressed();
                break;
            // The done text is only visible while at least one path is selected, so this normally
            // returns a non-empty list.
            case R.id.right_text_view:
                Intent intent = new Intent();
                intent.putStringArrayListExtra("select_result", selectedPaths);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btnAlbum:
                // The popup is built on the first tap and reused after that. Its height is
                // therefore fixed from the folder count at that moment.
                if (folderPopup == null) {
                    folderPopup = new ListPopupWindow(AppHolder.context);
                    folderPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    folderPopup.setAdapter(folderAdapter);
                    folderPopup.setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    folderPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    int folderCover = getResources().getDimensionPixelOffset(R.dimen.folder_cover_size);
                    int space = getResources().getDimensionPixelOffset(R.dimen.space_size);
                    // Each row is one cover plus spacing above and below. For example, a 80 px
                    // cover with 10 px spacing gives 100 px, and 20 folders need 2000 px.
                    int listViewHeight = folderCover + space + space;
                    int size = folderAdapter.getCount() * listViewHeight;
                    int maxSize = getResources().getDisplayMetrics().heightPixels;
                    // With a 1920 px tall screen, 2000 px is too tall, so the popup is capped at
                    // round(1920 × 0.6) = 1152 px. Smaller lists wrap their content.
                    if (size >= maxSize) {
                        folderPopup.setHeight(Math.round(maxSize * 0.6f));
                    } else {
                        folderPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    }

                    folderPopup.setAnchorView(footerView);
                    folderPopup.setModal(true);
                    folderPopup.setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);
                    folderPopup.setOnItemClickListener(new FolderItemClickListener(this));
                }

                if (folderPopup.isShowing()) {
                    folderPopup.dismiss();
                } else {
                    folderPopup.show();
                    // The list scrolls so that one row shows above the selected folder. Selected
                    // index 4 scrolls to 3, while index 0 stays at 0.
                    int scrollToIndex = folderAdapter.selectedIndex;
                    if (scrollToIndex != 0)
                        scrollToIndex = scrollToIndex - 1;

                    ListView listView = folderPopup.getListView();
                    listView.setSelection(scrollToIndex);
                }
                break;
        }
    }

    public final void updateDoneState() {
        // ArrayList.remove(Object) drops only the first matching entry.
        if (selectedPaths.contains("000000"))
            selectedPaths.remove("000000");
        int selectCount = selectedPaths.size();
        // The format gets the count and maxCount, for example 3 and 9.
        doneText.setText(getString(R.string.done_with_count, selectedPaths.size(), maxCount));
        // With an empty selection, the done text is hidden and preview is disabled. Otherwise the
        // preview label gains the count, such as "(3)".
        boolean showDone = selectCount > 0;
        doneText.setVisibility(showDone ? View.VISIBLE : View.GONE);
        previewButton.setEnabled(showDone);
        if (showDone) {
            previewButton.setText(getResources().getString(R.string.preview) + "(" + selectedPaths.size() + ")");
        } else {
            previewButton.setText(getResources().getString(R.string.preview));
        }
    }
}
