/*
 * Lists UserInfo entries in a RecyclerView. Each row's name comes from
 * SessionManager.getDisplayName and its avatar from AvatarLoader. A row tap reports action 1, with
 * the adapter position and the bound UserInfo, to the adapter acting as listener. Payload actions
 * 100 and 101 redraw parts of a row without a full rebind.
 */
package app.chat.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;
import app.data.UserInfo;
import app.im.session.SessionManager;
import app.image.AvatarLoader;

public class UserAdapter extends BaseListAdapter {
    /**
     * The row layout to inflate. The one-argument constructor uses user_list_item, and any layout
     * given must contain avatar and name views.
     */
    public final int layoutRes;

    public UserAdapter(ItemClickListener listener) {
        this(listener, R.layout.user_list_item);
    }

    public UserAdapter(ItemClickListener listener, int layoutRes) {
        super(listener);
        this.layoutRes = layoutRes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The adapter is passed as the holder's listener, so row taps reach it first.
        return new UserViewHolder(inflate(parent, layoutRes), this);
    }

    public static class UserViewHolder extends BaseViewHolder {

        public final ImageView avatarView;
        public final TextView nameView;

        public UserViewHolder(View itemView, final ItemClickListener listener) {
            super(itemView, listener);
            avatarView = itemView.findViewById(R.id.avatar);
            nameView = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No event fires before bind has set item, and a null listener also suppresses
                    // it.
                    if ((item != null) & (listener != null)) {
                        listener.onItemClick(1, getAdapterPosition(), item);
                    }
                }
            });

        }

        @Override
        public void bind(Object data) {
            UserInfo info = (UserInfo) data;
            item = info;
            nameView.setText(SessionManager.getDisplayName(info));
            AvatarLoader.loadAvatar(avatarView, info);
        }

        @Override
        public void onPayload(int action, int group, Object payload) {
            // 101 refreshes only the name, while 100 reloads the avatar and then the name. Both
            // read the UserInfo stored by bind.
            if (action == 101) {
                nameView.setText(SessionManager.getDisplayName((UserInfo) item));
            } else if (action == 100) {
                AvatarLoader.loadAvatar(avatarView, (UserInfo) item);
                nameView.setText(SessionManager.getDisplayName((UserInfo) item));
            }
        }
    }
}
