/*
 * Binds an image message: the avatar, the send status when the layout has a status view, and the
 * picture from the url field, with a placeholder while loading and an error image on failure.
 */
package app.chat.ui.message;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brivanix.kuaibao.R;

import app.image.AvatarLoader;
import app.chat.model.Message2;
import app.recycler.ItemClickListener;

public class ImageViewHolder extends StatusViewHolder {
    public final ImageView imageView;

    public ImageViewHolder(View v, ItemClickListener listener) {
        super(v, listener);
        imageView = (ImageView) v.findViewById(R.id.image);
    }

    @Override
    public void bind(Message2 m) {
        // item is set here instead of through super.bind, because refreshStatus reads it.
        item = m;
        AvatarLoader.loadAvatarById(avatarView, m.user);

        if (statusView != null) {
            refreshStatus();
        }

        Glide.with(imageView).load(m.getString("url", "")).placeholder(R.color.black_400)
                .error(R.drawable.default_error).into(imageView);
    }
}
