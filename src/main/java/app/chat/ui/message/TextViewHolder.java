/*
 * Binds a text message: the avatar, the send status when the layout has a status view, and the
 * text field, which is empty when missing.
 */
package app.chat.ui.message;

import android.view.View;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import app.image.AvatarLoader;
import app.chat.model.Message2;
import app.recycler.ItemClickListener;

public class TextViewHolder extends StatusViewHolder {
    public final TextView textView;

    public TextViewHolder(View v, ItemClickListener listener) {
        super(v, listener);
        textView = (TextView) v.findViewById(R.id.content);
    }

    @Override
    public void bind(Message2 m) {
        // item is set before refreshStatus, which reads it.
        item = m;
        AvatarLoader.loadAvatarById(avatarView, m.user);

        if (statusView != null) {
            refreshStatus();
        }

        textView.setText(m.getString("text", ""));
    }
}
