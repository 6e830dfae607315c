/*
 * Adapter that draws every item as a RoleItemViewHolder inflated from role_list_item2, with the
 * adapter itself passed in as the holder's click listener.
 */
package app.group.ui;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.recycler.BaseListAdapter;
import app.recycler.ItemClickListener;

public class RoleCompactAdapter extends BaseListAdapter {

    public RoleCompactAdapter(ItemClickListener listener) {
        super(listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RoleItemViewHolder(inflate(parent, R.layout.role_list_item2), this);
    }

}
