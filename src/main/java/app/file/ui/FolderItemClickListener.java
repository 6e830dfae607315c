/*
 * Handles a tap on a row in the image picker's folder list. When a different folder is chosen, it
 * records the index on the activity and moves the folder adapter's indicator. It then closes the
 * folder dialog, shows that folder's "files" in the image grid, and sets the title to the folder
 * name. Finally it re-checks the images that are already in the activity's selectedItems.
 */
package app.file.ui;

import android.view.View;
import android.widget.AdapterView;

import com.brivanix.kuaibao.file.image.ImageSelectActivity;

import app.file.model.FileItem;

import java.util.List;

public class FolderItemClickListener implements AdapterView.OnItemClickListener {
    public final ImageSelectActivity activity;

    public FolderItemClickListener(ImageSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Tapping the folder that is already current does nothing, and the dialog is not closed
        // either.
        if (activity.selectedFolder != i) {
            activity.selectedFolder = i;

            // Move the selection indicator to the chosen folder
            FolderAdapter folderAdapter = activity.folderAdapter;
            if (folderAdapter.selectedPosition != i) {
                folderAdapter.selectedPosition = i;
                folderAdapter.notifyDataSetChanged();
            }

            FileItem folder = activity.folderAdapter.items.get(i);
            List fileList = (List) folder.extra.get("files");
            activity.folderDialog.dismiss();
            // The grid is filled before the loop below runs, because setSelected acts on positions
            // in this new list.
            activity.imageAdapter.replaceAll(fileList);

            activity.titleView.setText(folder.name);

            // Check the images that are already selected
            for (int index = 0, size = fileList.size(); index < size; index++) {
                // contains relies on FileItem.equals, so a file counts as selected when its path
                // equals the path of a selected item.
                if (activity.selectedItems.contains(fileList.get(index))) {
                    activity.imageAdapter.setSelected(index, true);
                }
            }
        }
    }
}
