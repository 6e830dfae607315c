/*
 * Shows a grid of image URLs for a comment, each cell a square one third of the screen wide,
 * loaded with Glide. A long press reports click type 2 to the listener.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.brivanix.kuaibao.R;

import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;
import app.support.ActivityTracker;

public class CommentImageAdapter extends BaseListAdapter {
    public CommentImageAdapter(ItemClickListener clickListener) {
        super(clickListener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflate(parent, R.layout.item_comment_add_picture);
        return new CommentImageHolder(view, this);
    }

    public static class CommentImageHolder extends BaseViewHolder implements View.OnLongClickListener {

        public ImageView imageView;


        public CommentImageHolder(View itemView, ItemClickListener clickListener) {
            super(itemView, clickListener);
            // Width comes from the tracked current activity's display metrics, so an activity must
            // be current when holders are created. For example, a 1080 px wide screen gives 360 by
            // 360 cells.
            final Context context = ActivityTracker.instance.currentActivity;
            final int width = context.getResources().getDisplayMetrics().widthPixels;
            // Setting the layout params here fixes the cell size no matter what the item layout
            // declares.
            itemView.getLayoutParams().width = width / 3;
            itemView.getLayoutParams().height = width / 3;
            imageView = itemView.findViewById(R.id.imageView);
            itemView.setOnLongClickListener(this);
        }

        @Override
        @SuppressLint("CheckResult")
        public void bind(Object t) {
            // Items are plain URL strings, not message objects.
            String url = (String) t;
            item = url;
            RequestOptions options = new RequestOptions()
                    .placeholder(R.color.black_400)
                    .error(R.drawable.default_error)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(imageView).load(url)
                    .apply(options)
                    .into(imageView);
        }


        @Override
        public boolean onLongClick(View v) {
            // Type 2 lets the listener tell a long press from an ordinary click. Returning true
            // consumes the event, so no normal click follows it.
            dispatchClick(2);
            return true;
        }
    }

}
