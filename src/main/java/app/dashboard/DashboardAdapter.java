package app.dashboard;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.recycler.ItemClickListener;

/**
 * Adapter whose holder is picked by the constructor type, not by position.
 */
public class DashboardAdapter extends BaseDashboardAdapter {
    public final int viewType;

    public DashboardAdapter(ItemClickListener itemClickListener, int type) {
        super(itemClickListener);
        this.viewType = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType2) {
        // Any nonzero position type gets a message row.
        if (viewType2 != 0) {
            return new MessageViewHolder(inflate(parent, R.layout.dashboard_message), this);
        }
        // Type 0 rows get the moment ticker; other types get the plain user row.
        if (viewType == 0) {
            return new MomentSwitcherHolder(inflate(parent, R.layout.dashboard_item), this);
        }
        return new UserViewHolder(inflate(parent, R.layout.dashboard_item2), this);
    }

}
