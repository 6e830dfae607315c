/*
 * Lists ListItem rows with a select button and highlights the row at selectedPosition. A tap on a
 * button reports action 11 with the row's position and item through the adapter, which is handed
 * to each holder as its listener.
 */
package app.calendar.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;
import app.data.ListItem;

public class PropertySelectAdapter extends BaseListAdapter {
    /**
     * Row shown as selected; 0 highlights the first row until changed. Nothing here changes it, so
     * moving the highlight needs a new value and a rebind.
     */
    public int selectedPosition = 0;
    public PropertySelectAdapter(ItemClickListener listener) {
        super(listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PropertyViewHolder(inflate(parent, R.layout.property_sel_item), this);
    }

    public class PropertyViewHolder extends BaseViewHolder {
        public TextView nameView;
        public ImageView selectButton;
        public PropertyViewHolder(View v, ItemClickListener listener) {
            super(v, listener);
            nameView = v.findViewById(R.id.property_item_name);
            selectButton = v.findViewById(R.id.imageview_select);
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(11, getAdapterPosition(), item);
                }
            });
        }

        @Override
        public void bind(Object data) {
            ListItem item = (ListItem) data;
            this.item = item;
            nameView.setText(item.content);
            // The highlight depends on the holder's adapter position at bind time, so recycled
            // holders take the right state when rebound.
            if (getAdapterPosition() == selectedPosition) {
                selectButton.setSelected(true);
            } else {
                selectButton.setSelected(false);
            }
        }
    }
}
