/*
 * Full-screen pager for previewing images and checking or unchecking them, with a limit of 9. It
 * takes its folder item from ChatHelper.previewRef. The pager shows that item's "files" list, or
 * its "marks" list when the "index" argument is -1. The "marks" list also serves as the selection
 * and is changed in place. Each change is reported with dispatchResult code 205, the done button
 * reports code 1, and the title shows the current page over the page count.
 */
package app.file.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.brivanix.kuaibao.R;

import app.file.model.FileItem;
import app.util.sys.AppUtils;
import app.ui.base.BaseFragment;
import core.chat.ChatHelper;
import app.recycler.ItemClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImagePreviewFragment extends BaseFragment implements ItemClickListener {
    /**
     * When the preview item has a "marks" extra, this is that same list object, so adding and
     * removing here changes the item too. Otherwise it is a new list that only this fragment
     * holds.
     */
    public List<FileItem> selectedItems;
    public ImagePreviewAdapter adapter;
    public TextView doneView;

    /**
     * Set when the "index" argument is -1. The pager then shows only the marked images, starting
     * from the first.
     */
    public boolean showMarksOnly;

    @Override
    public void onItemClick(int what, int position, Object data) {
        // Only check box events (3) are handled; all other events are ignored.
        if (what == 3) {
            boolean checked = (Boolean) data;
            if (checked) {
                // At most 9 images can be selected.
                if (selectedItems.size() >= 9) {
                    // The click has already checked the box, so it is unchecked again here. For
                    // example, with 9 images selected, a tenth check is undone, a toast appears,
                    // and selectedItems stays at 9.
                    adapter.setSelected(position, false);
                    AppUtils.showToast(R.string.msg_amount_limit);
                } else {
                    setItemSelected(position, checked);
                }
            } else {
                setItemSelected(position, checked);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == doneView) {
            dispatchResult(1, 0, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_preview, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views and lists are dropped when the view goes away, so any later call that uses
        // them would find null.
        doneView = null;
        adapter = null;
        selectedItems = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int position = 0;
        Bundle args = getArguments();
        if (args != null) {
            position = args.getInt("index", 0);
            // A value of -1 is a flag, not a page: it turns on marks-only mode and the pager
            // starts at page 0.
            if (position == -1) {
                showMarksOnly = true;
                position = 0;
            }
        }

        doneView = (TextView) view.findViewById(R.id.option);
        doneView.setOnClickListener(this);

        TextView titleView = (TextView) view.findViewById(R.id.title);

        ViewPager2 viewPager = (ViewPager2) view.findViewById(R.id.pager);

        adapter = new ImagePreviewAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);

        ViewPager2.OnPageChangeCallback listener = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // An empty adapter leaves the title unchanged, so it never shows a count of 0.
                int count = adapter.getItemCount();
                if (count > 0) {
                    titleView.setText((position + 1) + "/" + count);
                }
            }
        };
        viewPager.registerOnPageChangeCallback(listener);

        WeakReference<FileItem> previewRef = ChatHelper.previewRef;
        // If the weak reference is missing or cleared, the pager stays empty and the selection
        // becomes a new empty list.
        FileItem item = previewRef != null ? previewRef.get() : null;
        if (item != null) {
            List files = (List) item.extra.get("files");
            selectedItems = (List) item.extra.get("marks");
            if (showMarksOnly) {
                adapter.replaceAll(selectedItems);
            } else {
                adapter.replaceAll(files);
            }
        }
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
        // Checks each selected file that appears in the pager. Files the adapter cannot find give
        // -1 and are skipped.
        for (FileItem file : selectedItems) {
            int index = adapter.indexOf(file);
            if (index != -1) {
                adapter.setSelected(index, true);
            }
        }
        // Jumps to the page without animation. This runs after the list is filled, so the position
        // already exists in the adapter.
        viewPager.setCurrentItem(position, false);

        updateDoneButton();
    }

    public void setItemSelected(int position, boolean checked) {
        // The position is the adapter position that came with the event, so it indexes the
        // adapter's list and not selectedItems.
        FileItem item = adapter.items.get(position);
        if (checked) {
            selectedItems.add(item);
        } else {
            // remove relies on FileItem.equals, so it drops the first entry that has the same
            // path.
            selectedItems.remove(item);
        }
        // Reports the change upward, with the checked flag as 1 or 0 and the item as the data.
        dispatchResult(205, checked ? 1 : 0, item);
        updateDoneButton();
    }

    public void updateDoneButton() {
        // Shows the selected count against the fixed limit of 9. For example, 3 selected images
        // fill done_with_count with 3 and 9.
        doneView.setText(getString(R.string.done_with_count, selectedItems.size(), 9));
    }
}
