/*
 * Lists FileItem entries with two row kinds: directory rows showing only a name, and file rows
 * with a thumbnail or type icon, a name and a checkbox. getItemViewType picks the kind from
 * FileItem.type, onCreateViewHolder inflates the matching layout, and bind sets the image by type.
 * Checkbox taps go out as event 3 with the new checked state, and payload 3 sets that state from
 * outside without a full rebind.
 */
package app.file.select;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;
import app.recycler.ListAdapter;
import app.file.model.FileItem;

public class FileListAdapter extends ListAdapter<BaseViewHolder<FileItem>, FileItem> {

    public FileListAdapter(ItemClickListener clickListener) {
        super(clickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // 0 comes from getItemViewType for directories; every other value gets a file row.
        if (viewType == 0) {
            return new DirectoryHolder(inflate(viewGroup, R.layout.file_list_dir), this);
        } else {
            return new FileItemHolder(inflate(viewGroup, R.layout.file_select_item), this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        FileItem fileItem = items.get(position);
        // type 5 entries are directories
        if (fileItem.type == 5) {
            return 0;
        }
        return 1;
    }

    public static class DirectoryHolder extends BaseViewHolder {
        public final TextView titleView;

        public DirectoryHolder(View itemView, ItemClickListener onItemClick) {
            super(itemView, onItemClick);
            titleView = itemView.findViewById(R.id.title);
        }

        @Override
        public void bind(Object data) {
            FileItem fileItem = (FileItem) data;
            item = fileItem;
            titleView.setText(fileItem.name);
        }
    }

    public static class FileItemHolder extends BaseViewHolder {
        public final ImageView imageView;
        public final TextView titleView;
        public final CheckBox checkBox;

        public FileItemHolder(View itemView, ItemClickListener onItemClick) {
            super(itemView, onItemClick);
            imageView = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.title);
            checkBox = itemView.findViewById(R.id.checkbox);
            // Registering the holder on the checkbox lets onClick tell a checkbox tap apart from a
            // tap elsewhere on the row.
            checkBox.setOnClickListener(this);
        }

        @Override
        public void onPayload(int updateAction, int position, @Nullable Object extra) {
            if (updateAction == 3) {
                // The extra must be a non-null Boolean, since it is cast and unboxed.
                checkBox.setChecked((Boolean) extra);
            }
        }

        @Override
        public void onClick(View v) {
            if (checkBox == v) {
                // isChecked already reflects the toggle from this tap, so the listener receives
                // the new state, matching the action 3 that FileSelectFragment handles.
                dispatchEvent(3, checkBox.isChecked());
            } else {
                dispatchClick(1);
            }
        }

        @Override
        public void bind(Object data) {
            FileItem fileItem = (FileItem) data;
            item = fileItem;
            // Types 1 and 3 load a thumbnail from path through Glide with a placeholder color, 2,
            // 4 and 6 use fixed icons, and any other type leaves the ImageView as it was.
            switch (fileItem.type) {
                case 4:
                    imageView.setImageResource(R.mipmap.ic_comm_apk);
                    break;
                case 2:
                    imageView.setImageResource(R.mipmap.ic_comm_audio_grey);
                    break;
                case 1:
                    ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(imageView).load(((FileItem) item).path).placeholder(R.color.placeholder)).into(imageView);
                    break;
                case 3:
                    ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(imageView).load(((FileItem) item).path).placeholder(R.color.placeholder)).into(imageView);
                    break;
                case 6:
                    imageView.setImageResource(R.mipmap.ic_comm_document);
                    break;
            }
            titleView.setText(fileItem.name);
        }
    }
}
