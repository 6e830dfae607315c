/*
 * Shows one chat image per pager page, loading it with Glide straight into the item view, so the
 * item layout's root must be an ImageView. A locally saved copy is preferred over the remote
 * address.
 */
package app.chat.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brivanix.kuaibao.R;

import app.chat.model.Message2;
import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;

public class ChatImageAdapter extends BaseListAdapter<BaseViewHolder<Message2>, Message2> {

    public ChatImageAdapter(ItemClickListener clickListener) {
        super(clickListener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflate(parent, R.layout.chat_image_item);
        // The adapter passes itself as the holder's click listener, so holder clicks are routed
        // through it.
        return new ImageHolder(view, this);
    }

    public static class ImageHolder extends BaseViewHolder {
        public ImageHolder(View itemView, ItemClickListener clickListener) {
            super(itemView, clickListener);
        }

        @Override
        public void bind(Object t) {
            Message2 message = (Message2) t;
            item = message;
            // "uri" is written by SaveImageTask once the image is stored in the gallery. A saved
            // image therefore loads from its content uri, otherwise from "url", and from "" when
            // neither key exists.
            String uri = message.getString("uri", null);
            if (uri == null) {
                uri = message.getString("url", "");
            }
            Glide.with(itemView)
                    .load(uri)
                    .placeholder(R.color.placeholder)
                    .into((ImageView) itemView);
        }
    }
}
