/*
 * Recycler adapter whose items are string resource ids, each shown as one title row; the default
 * layout is menu_item, and the adapter is each holder's click listener.
 */
package app.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;

public class MenuAdapter extends BaseListAdapter {
    public final int layoutRes;

    public MenuAdapter(ItemClickListener listener) {
        super(listener);
        layoutRes = R.layout.menu_item;
    }

    public MenuAdapter(ItemClickListener listener, int layoutRes) {
        super(listener);
        this.layoutRes = layoutRes;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TextHolder(inflate(parent, layoutRes), this);
    }

    public static class TextHolder extends BaseViewHolder {
        public final TextView title;

        public TextHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);
            title = itemView.findViewById(R.id.title);
        }

        @Override
        public void bind(Object o) {
            Integer res = (Integer) o;
            item = res;
            // The Integer unboxes to the int overload of setText, which looks the id up as a
            // string resource.
            title.setText(res);
            // The system cancel string gets a red tone so the cancel row stands apart; every other
            // row is dark gray.
            title.setTextColor(res == android.R.string.cancel ? 0xffff5959 : 0xff333333);
        }
    }
}
