/*
 * Binds notice records into recycler rows. The adapter inflates one list-item layout per row and
 * gives it to a view holder, which looks up its four child views once and fills them again on
 * every bind. Binding stores the notice as the holder's item, formats its time for the date field,
 * sets the title and content, and loads the tl image with Glide, falling back to an error drawable
 * if loading fails.
 */
package app.notice;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.image.RequestBuilder;
import app.image.RequestManager;
import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;
import app.data.Notice;
import app.util.sys.AppUtils;

public class NoticeAdapter extends BaseListAdapter {
    public NoticeAdapter(ItemClickListener itemClickListener) {
        super(itemClickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout, and the adapter itself is passed
        // as the holder's ItemClickListener.
        return new NoticeViewHolder(this.inflate(parent, R.layout.snotice_list_item), this);
    }

    public static class NoticeViewHolder extends BaseViewHolder {
        public final TextView dateView;
        public final TextView titleView;
        public final TextView contentView;
        public final ImageView imageView;

        public NoticeViewHolder(View view, ItemClickListener itemClickListener) {
            super(view, itemClickListener);
            dateView = view.findViewById(R.id.date);
            titleView = view.findViewById(R.id.title);
            contentView = view.findViewById(R.id.content);
            imageView = view.findViewById(R.id.image);
        }

        @Override
        public void bind(Object data) {
            // Throws ClassCastException if the list holds anything other than Notice objects.
            Notice notice = (Notice) data;
            // Overwrites the inherited item field, since a recycled holder still carries the
            // notice it showed before.
            this.item = notice;
            dateView.setText(AppUtils.formatDate(notice.time));
            titleView.setText(notice.title);
            contentView.setText(notice.content);
            com.bumptech.glide.Glide.with(imageView).load(notice.tl)
                    .error(R.drawable.default_error)
                    .into(imageView);
        }
    }
}
