/*
 * Backs an AdapterView list of image folders. Each row shows the folder name, the size of its
 * extra "files" list, and a cover image that Glide loads from its extra "cover" value. An
 * indicator shows only on the row at selectedPosition. Rows are reused through a holder stored as
 * the view tag. FolderItemClickListener changes selectedPosition and calls notifyDataSetChanged,
 * which moves the indicator.
 */
package app.file.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import com.bumptech.glide.Glide;
import app.file.model.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the folder list. Shows each folder with its cover image
 * and number of files inside.
 */
public class FolderAdapter extends BaseAdapter {
    /**
     * Callers fill this public list directly, and getCount and getFileItem read it as it stands,
     * so a change only shows after notifyDataSetChanged.
     */
    public List<FileItem> items = new ArrayList<>();

    /**
     * Index of the row whose indicator is visible. It starts at the first folder.
     */
    public int selectedPosition = 0;

    /**
     * Pixel size read from the folder_cover_size dimension and handed to each holder, so Glide
     * decodes every cover at that square size.
     */
    public int coverSize;
    public LayoutInflater inflater;

    public FolderAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        coverSize = context.getResources().getDimensionPixelOffset(R.dimen.folder_cover_size);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getFileItem(i);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so an id does not stay with its item if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        if (convertView == null) {
            if (inflater == null) {
                inflater = LayoutInflater.from(convertView.getContext());
            }
            convertView = inflater.inflate(R.layout.item_folder, parent, false);
            holder = new FolderViewHolder(convertView, coverSize);
        } else {
            // A recycled row carries its holder as the tag, which the FolderViewHolder constructor
            // sets.
            holder = (FolderViewHolder) convertView.getTag();
        }
        if (null != holder) {
            FileItem item = getFileItem(position);
            holder.nameView.setText(item.name);
            List folderFiles = (List) item.extra.get("files");
            // With no "files" entry the row shows "0"; otherwise it shows the list size, so a list
            // of 12 images shows "12".
            holder.sizeView.setText(folderFiles != null ? (folderFiles.size() + "") : "0");
            // The placeholder and the error image are the same resource. The override and
            // centerCrop calls fill a square of coverSize pixels.
            Glide.with(holder.coverView).load((String) item.extra.get("cover"))
                    .placeholder(R.mipmap.default_error)
                    .error(R.mipmap.default_error)
                    .override(holder.coverSize, holder.coverSize)
                    .centerCrop()
                    .into(holder.coverView);
            // Both branches set the visibility because a recycled row may still show the indicator
            // from the position it held before.
            if (selectedPosition == position) {
                holder.indicatorView.setVisibility(View.VISIBLE);
            } else {
                holder.indicatorView.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Returns the folder item at the given position.
     */
    public FileItem getFileItem(int position) {
        // A position outside items makes List.get throw an IndexOutOfBoundsException.
        return items.get(position);
    }

    public static class FolderViewHolder {
        public final int coverSize;
        public final ImageView coverView;
        public final TextView nameView;
        public final TextView sizeView;
        public final ImageView indicatorView;

        public FolderViewHolder(View view, int coverSize) {
            coverView = (ImageView) view.findViewById(R.id.cover);
            nameView = (TextView) view.findViewById(R.id.name);
            sizeView = (TextView) view.findViewById(R.id.size);
            indicatorView = (ImageView) view.findViewById(R.id.indicator);
            // Storing the holder as the tag lets getView skip the findViewById lookups when it
            // reuses the row.
            view.setTag(this);
            this.coverSize = coverSize;
        }
    }
}
