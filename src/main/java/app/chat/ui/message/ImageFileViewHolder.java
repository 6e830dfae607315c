/*
 * Adds an image thumbnail to a file row, taken from the THUMB field or, when that is empty, from
 * the cover field. thumbLoaded records whether a request was started, so refreshStatus loads the
 * thumbnail only when none was started yet and the status is 2 or 0.
 */
package app.chat.ui.message;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brivanix.kuaibao.R;

import app.chat.model.Message2;
import app.recycler.ItemClickListener;

public class ImageFileViewHolder extends FileViewHolder {
    public final ImageView imageView;
    public boolean thumbLoaded;

    public ImageFileViewHolder(View view, ItemClickListener listener) {
        super(view, listener);
        imageView = (ImageView) view.findViewById(R.id.image);
    }

    @Override
    public void refreshStatus() {
        super.refreshStatus();

        if (!thumbLoaded && (item.status == 2 || item.status == 0)) {
            String url = getThumbnailUrl();

            if (!url.isEmpty()) {
                thumbLoaded = true;
                Glide.with(imageView).load(url).error(R.color.avatar_bg_color).into(imageView);
            }
        }
    }

    @Override
    public void bind(Message2 m) {
        // super.bind already runs refreshStatus through this override while thumbLoaded still
        // holds the previous binding's value. The lines below then set it from the new item.
        super.bind(m);

        String url = getThumbnailUrl();

        if (url.isEmpty()) {
            thumbLoaded = false;
            // With no URL, the plain color is shown and thumbLoaded stays false, so a later status
            // refresh can still load a thumbnail.
            imageView.setImageResource(R.color.avatar_bg_color);
        } else {
            thumbLoaded = true;
            Glide.with(imageView).load(url).error(R.color.avatar_bg_color).into(imageView);
        }
    }

    public String getThumbnailUrl() {
        String url = item.getString("THUMB", "");
        return url.isEmpty() ? item.getString("cover", "") : url;
    }
}
