/*
 * Recycler adapter that inflates a caller-chosen row layout and binds MenuItem entries into it.
 * The adapter passes itself as each holder's click listener, and each holder looks up title, image
 * and summary views, of which only the title must exist.
 */
package app.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;

public class IconMenuAdapter extends BaseListAdapter {
    public final int layoutRes;

    public IconMenuAdapter(ItemClickListener listener, int layoutRes) {
        super(listener);
        this.layoutRes = layoutRes;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new IconHolder(inflate(parent, layoutRes), this);
    }

    public static class IconHolder extends BaseViewHolder {
        public final TextView title;
        public final ImageView icon;
        public final TextView summary;

        public IconHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);
            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.image);
            summary = itemView.findViewById(R.id.summary);
        }

        @Override
        public void bind(Object o) {
            // Every item given to this adapter must be a MenuItem, or the cast throws.
            MenuItem res = (MenuItem) o;
            item = res;
            title.setText(res.titleRes);
            // Without an image view the icon is drawn left of the title instead, and an iconRes of
            // 0 adds no drawable.
            if (icon != null) {
                icon.setImageResource(res.iconRes);
            } else if (res.iconRes != 0) {
                title.setCompoundDrawablesWithIntrinsicBounds(res.iconRes, 0, 0, 0);
            }
            if (summary != null) {
                summary.setText(res.summary);
            }
        }
    }
}
