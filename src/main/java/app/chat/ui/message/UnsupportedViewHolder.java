/*
 * Binds a message by showing only its sender's avatar and a fixed not-supported string. Nothing
 * else in the message is read.
 */
package app.chat.ui.message;

import android.view.View;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import app.image.AvatarLoader;
import app.chat.model.Message2;
import app.recycler.ItemClickListener;

public class UnsupportedViewHolder extends BaseChatViewHolder {
    public final TextView contentView;

    public UnsupportedViewHolder(View v, ItemClickListener listener) {
        super(v, listener);
        contentView = (TextView) v.findViewById(R.id.content);
    }

    @Override
    public void bind(Message2 m) {
        item = m;
        AvatarLoader.loadAvatarById(avatarView, m.user);
        contentView.setText(R.string.msg_not_support);
    }
}
