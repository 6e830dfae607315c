/*
 * Shows the file list stored under "files" in the extra map of the FileItem that
 * ChatHelper.fileRef weakly points to, and reports each checkbox change upward as result 205. The
 * list is loaded when the view is created and again when dispatchResultToChild receives what 1.
 */
package app.file.select;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.brivanix.kuaibao.R;

import java.lang.ref.WeakReference;
import java.util.List;

import app.file.model.FileItem;
import app.util.sys.AppUtils;
import app.ui.base.ListFragment;
import core.chat.ChatHelper;

public class FileSelectFragment extends ListFragment {

    public FileListAdapter adapter;


    @Override
    public void onItemClick(int action, int position, Object data) {
        if (action == 3) {
            boolean checked = (boolean) data;
            if (checked) {
                // Once the adapter's selection already holds more than nine positions, the new
                // check is undone, a toast is shown and nothing is reported.
                if (adapter.selection.positions.size() > 9) {
                    adapter.setSelected(position, false);
                    AppUtils.showToast(R.string.msg_amount_limit);
                    return;
                }
            }
            // 1 means the item was checked and 0 unchecked; clicks with other actions are ignored
            // here.
            dispatchResult(205, checked ? 1 : 0, adapter.items.get(position));
        }
    }

    @Override
    public void dispatchResultToChild(int what, int position, Object data) {
        if (what == 1) {
            refreshFiles();
            return;
        }
        super.dispatchResultToChild(what, position, data);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_select, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter exists only between onViewCreated and onDestroyView, so refreshFiles must
        // run in that window.
        adapter = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.check_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new FileListAdapter(this);
        // refreshFiles needs the adapter created above; the list is filled before the adapter is
        // attached.
        refreshFiles();
        recyclerView.setAdapter(adapter);
    }

    public void refreshFiles() {
        FileItem item = null;
        WeakReference<FileItem> fileRef = ChatHelper.fileRef;
        if (fileRef != null) {
            item = fileRef.get();
        }
        // If the reference is unset or its FileItem was collected, the current list stays as it
        // is.
        if (item != null) {
            List<FileItem> files = (List<FileItem>) item.extra.get("files");
            adapter.replaceAll(files);
        }
    }
}
