/*
 * Binds a media file row whose thumbnail width follows the media's aspect ratio at the layout's
 * fixed height. Thumbnail clicks are sent as event 20 instead of the file row's click codes.
 */
package app.chat.ui.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brivanix.kuaibao.R;

import app.chat.model.Message2;
import app.recycler.ItemClickListener;

public class MediaViewHolder extends FileViewHolder {
    public final ImageView thumbnailView;
    public final int thumbnailHeight;

    public MediaViewHolder(View view, ItemClickListener listener) {
        super(view, listener);
        thumbnailView = (ImageView) view.findViewById(R.id.image);
        thumbnailView.setOnClickListener(this);
        // The layout height is read once here and used as the base for every later bind, so it
        // needs to be an exact pixel size.
        thumbnailHeight = thumbnailView.getLayoutParams().height;
    }

    @Override
    public void bind(Message2 m) {
        super.bind(m);

        ViewGroup.LayoutParams oParams = thumbnailView.getLayoutParams();
        int width = m.getInt("width");
        int height = m.getInt("height");

        // Integer math keeps the aspect ratio: base 200 with 1920x1080 media gives 200*1920/1080 =
        // 355, and a zero dimension gives a square.
        oParams.width = width == 0 || height == 0 ? thumbnailHeight : (thumbnailHeight * width / height);

        String thumbId = m.getString("path", null);
        // A local path is preferred over the url, and with neither the error image is shown
        // directly.
        thumbId = thumbId == null ? m.getString("url", null) : thumbId;
        if (thumbId != null) {
            Glide.with(thumbnailView).load(thumbId).error(R.mipmap.default_error).into(thumbnailView);
        } else {
            thumbnailView.setImageResource(R.mipmap.default_error);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == thumbnailView) {
            dispatchEvent(20, v);
        } else {
            super.onClick(v);
        }
    }
}
