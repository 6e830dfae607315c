/*
 * Base for chat message rows. It finds the avatar image, becomes the row's long-press listener,
 * and on payload code 100 reloads the avatar from the UserInfo passed as data. Subclasses pass any
 * payload codes they don't handle up to this onPayload.
 */
package app.chat.ui.message;

import android.view.View;
import android.widget.ImageView;

import com.brivanix.kuaibao.R;

import app.image.AvatarLoader;
import app.chat.model.Message2;
import app.data.UserInfo;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;

public class BaseChatViewHolder extends BaseViewHolder<Message2> implements View.OnLongClickListener {
    public final ImageView avatarView;

    public BaseChatViewHolder(View view, ItemClickListener listener) {
        super(view, listener);
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        view.setOnLongClickListener(this);
    }

    @Override
    public void onPayload(int code, int extra, Object data) {
        switch (code) {
            // 100: the sender's user info changed
            case 100:
                AvatarLoader.loadAvatar(avatarView, (UserInfo)data);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press is reported as click code 2, and returning true tells Android the press was
        // consumed.
        dispatchClick(2);
        return true;
    }
}
