/*
 * Grid adapter for picking images. Each cell is a square one third of the screen width and shows
 * the file path through Glide over a dark placeholder, with a check box on top. A tap on the image
 * sends event 20 with the tapped view, and a tap on the box sends event 3 with the new checked
 * state. A payload with action 3 sets the box from a Boolean.
 */
package app.file.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.file.model.FileItem;
import app.support.ActivityTracker;
import com.bumptech.glide.Glide;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;
import app.recycler.ListAdapter;

/**
 * Adapter for the image grid. Creates small thumbnails for each image and
 * displays a check indicator if the photo is in the selected list.
 */
public class ImageSelectAdapter extends ListAdapter<BaseViewHolder<FileItem>, FileItem> {

    public ImageSelectAdapter(ItemClickListener listener) {
        super(listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageSelectViewHolder(inflate(parent, R.layout.image_select_item), this);
    }

    public static class ImageSelectViewHolder extends BaseViewHolder {
        public final ImageView imageView;
        public final CheckBox checkBox;

        public ImageSelectViewHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);

            // The width comes from the activity that ActivityTracker currently tracks, not from
            // the parent. For example, a screen 1080 pixels wide gives 360-pixel cells. Integer
            // division drops any remainder, so on a 1081-pixel screen the three cells still total
            // 1080.
            final int editSize = ActivityTracker.instance.currentActivity.getResources()
                    .getDisplayMetrics().widthPixels / 3;
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // Setting width and height to the same value keeps each cell square. getLayoutParams
            // must return non-null at this point.
            lp.width = lp.height = editSize;

            imageView = (ImageView) itemView.findViewById(R.id.image);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);

            checkBox.setOnClickListener(this);
            imageView.setOnClickListener(this);
        }

        @Override
        public void bind(Object data) {
            final FileItem file = (FileItem) data;
            item = file;
            // A solid color shows while the image loads, and a failed load shows the error
            // drawable.
            Glide.with(imageView).load(file.path).placeholder(R.color.black_400)
                    .error(R.drawable.default_error)
                    .into(imageView);
        }

        @Override
        public void onClick(View v) {
            if (v == imageView) {
                // The tapped view itself is sent as the event data.
                dispatchEvent(20, v);
            } else if (v == checkBox) {
                // The box has already toggled when this runs, so the event carries the new state,
                // and the receiver can accept it or undo it.
                dispatchEvent(3, checkBox.isChecked());
            } else {
                // Any other view whose clicks reach this method reports click 1.
                dispatchClick(1);
            }
        }

        @Override
        public void onPayload(int action, int pos, Object data) {
            if (action == 3) {
                checkBox.setChecked((Boolean) data);
            }
        }
    }
}
