/*
 * Supplies AppRankHolder rows inflated from app_rank_item, and passes the adapter itself as each
 * holder's click listener.
 */
package report.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.recycler.BaseListAdapter;
import app.recycler.ItemClickListener;

public class AppRankAdapter extends BaseListAdapter {

    public AppRankAdapter(ItemClickListener listener) {
        super(listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflate(parent, R.layout.app_rank_item);
        // The same holder type is built for every viewType.
        return new AppRankHolder(itemView, this);
    }
}
