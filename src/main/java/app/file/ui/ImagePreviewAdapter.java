/*
 * Pager adapter for previewing images at full size. Each page loads the file path with Glide and
 * has a check box. Tapping the box sends event 3 with the box's checked state, and any other click
 * that reaches onClick sends click 1. A payload with action 3 sets the box from a Boolean and
 * leaves the image as it is.
 */
package app.file.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.file.model.FileItem;
import com.bumptech.glide.Glide;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;
import app.recycler.ListAdapter;

/**
 * Adapter for the image preview pager. Shows each image with a check box
 * for selecting it.
 */
public class ImagePreviewAdapter extends ListAdapter<BaseViewHolder<FileItem>, FileItem> {

    public ImagePreviewAdapter(ItemClickListener listener) {
        super(listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter itself acts as each holder's listener, so holder events reach the adapter
        // first.
        return new ImagePreviewViewHolder(inflate(parent, R.layout.image_preview_select), this);
    }

    public static class ImagePreviewViewHolder extends BaseViewHolder {
        public final ImageView imageView;
        public final CheckBox checkBox;

        public ImagePreviewViewHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);

            imageView = (ImageView) itemView.findViewById(R.id.image);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);

            // Only the check box is wired to onClick here.
            checkBox.setOnClickListener(this);
        }

        @Override
        public void bind(Object data) {
            final FileItem file = (FileItem) data;
            // The item field is kept on the holder so that it always refers to the page currently
            // bound.
            item = file;
            Glide.with(imageView)
                    .load(file.path)
                    .error(R.drawable.default_error)
                    .into(imageView);
        }

        @Override
        public void onClick(View v) {
            if (checkBox == v) {
                // A CheckBox toggles before its click listener runs, so isChecked already gives
                // the new state.
                dispatchEvent(3, checkBox.isChecked());
            } else {
                dispatchClick(1);
            }
        }

        @Override
        public void onPayload(int action, int pos, Object data) {
            if (action == 3) {
                // The unboxing needs data to be a non-null Boolean whenever the action is 3.
                checkBox.setChecked((Boolean) data);
            }
        }
    }
}
