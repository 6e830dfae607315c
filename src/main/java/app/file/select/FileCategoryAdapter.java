/*
 * Shows category rows, each bound from a MenuItem that supplies an icon resource, a title resource
 * and a summary text. Every row uses the same layout whatever its item type, and the summary can
 * be replaced later through a partial update without rebinding the row.
 */
package app.file.select;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;
import app.menu.MenuItem;
import com.brivanix.kuaibao.R;

/**
 * Adapter for the file category list.
 */
public class FileCategoryAdapter extends BaseListAdapter {

    public FileCategoryAdapter(ItemClickListener clickListener) {
        super(clickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        // The adapter itself is handed to each holder as its click listener.
        return new CategoryHolder(inflate(viewGroup, R.layout.file_cate_item), this);
    }

    public static class CategoryHolder extends BaseViewHolder {
        public final TextView titleView;
        public final TextView summaryView;

        public CategoryHolder(View itemView, ItemClickListener onItemClick) {
            super(itemView, onItemClick);
            titleView = itemView.findViewById(R.id.title);
            summaryView = itemView.findViewById(R.id.summary);
        }

        @Override
        public void onPayload(int updateAction, int position, @Nullable Object extra) {
            // 16: a new summary text for the category
            if (updateAction == 16 && extra instanceof CharSequence) {
                ((MenuItem) item).summary = (CharSequence) extra;
                // The model is updated first so a later full bind shows the same summary; this
                // relies on bind having stored the MenuItem in item.
                summaryView.setText(((MenuItem) item).summary);
            }
        }

        @Override
        public void bind(Object data) {
            MenuItem menuItem = (MenuItem) data;
            item = menuItem;
            // The icon goes on the left of the title; an iconRes of 0 shows no icon.
            titleView.setCompoundDrawablesWithIntrinsicBounds(menuItem.iconRes, 0, 0, 0);
            titleView.setText(menuItem.titleRes);
            summaryView.setText(menuItem.summary);
        }
    }
}
