package base.common.app.limit;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import base.common.app.model.ImageItem;

/** The guide pictures of one section of setting/LimitActivity; its binder makes and fills each row. */
public class LimitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Makes a row's view and shows an item in it. */
    public interface ItemBinder {
        View createView(ViewGroup parent);

        void bind(View view, ImageItem item);
    }

    public final ItemBinder binder;
    public final List<ImageItem> items = new ArrayList<>();

    public LimitAdapter(ItemBinder binder) {
        this.binder = binder;
    }

    public void clearItems() {
        int count = items.size();
        items.clear();
        notifyItemRangeRemoved(0, count);
    }

    public void insertItems(int position, ImageItem[] added) {
        items.addAll(position, Arrays.asList(added));
        notifyItemRangeInserted(position, added.length);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(binder.createView(parent)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        binder.bind(holder.itemView, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
