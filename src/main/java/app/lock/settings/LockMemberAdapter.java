/*
 * Shows members in a RecyclerView with an avatar, a display name and a lock status line. Status
 * comes from two checks in order. ChatHelper.isOnline first decides whether the user is offline;
 * only for online users do stored per-device flags choose between locked and not locked. A tap
 * anywhere on a row reports action 1, its position and the bound UserInfo.
 */
package app.lock.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;

import app.im.session.SessionManager;

import core.chat.ChatHelper;

import util.text.IntentUtils;
import app.data.DeviceInfo;
import app.data.UserInfo;
import app.image.AvatarLoader;

import java.util.List;

public class LockMemberAdapter extends BaseListAdapter {

    public Context context;

    public LockMemberAdapter(Context context, ItemClickListener listener) {
        super(listener);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflate(parent, R.layout.item_lock_member);
        // The adapter itself is given to the holder as its click listener.
        return new MemberViewHolder(view, this);
    }

    public class MemberViewHolder extends BaseViewHolder {

        public ImageView avatarView;
        public TextView nameView;
        public TextView statusView;

        public MemberViewHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);
            avatarView = itemView.findViewById(R.id.avatar);
            nameView = itemView.findViewById(R.id.name);
            statusView = itemView.findViewById(R.id.status);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(1, getAdapterPosition(), item);
                    }
                }
            });
        }

        @Override
        public void bind(Object itemData) {
            UserInfo user = (UserInfo)itemData;
            // A null entry returns before anything is set, so a recycled row keeps the previous
            // user's contents and item.
            if (user == null) {
                return;
            }
            item = user;
            AvatarLoader.loadAvatar(avatarView, user);
            nameView.setText(SessionManager.getDisplayName(user));
            // Offline takes priority: for an offline user the stored device flags are never read.
            if (!ChatHelper.isOnline(user)) {
                statusView.setText(R.string.user_offline);
                statusView.setTextColor(context.getResources().getColor(R.color.textHint));
                return;
            }
            boolean isLocked = isUserLocked(user);
            if (isLocked) {
                statusView.setText(R.string.locked);
                statusView.setTextColor(context.getResources().getColor(R.color.textMain2));
            } else {
                statusView.setText(R.string.not_locked);
                statusView.setTextColor(context.getResources().getColor(R.color.textHint));
            }
        }

        /**
         * Returns true as soon as any device has a true "screen_lock_" plus device id entry in the
         * "pref_app" preferences. A null or empty device list gives false. For example, a user
         * with devices a and b shows locked if either key is true.
         */
        private boolean isUserLocked(UserInfo user) {
            Context context = LockMemberAdapter.this.context;
            List<DeviceInfo> devices = user.devices;
            if (devices == null || devices.size() <= 0) {
                return false;
            }
            for (DeviceInfo device : devices) {
                String key = IntentUtils.startBuilder("screen_lock_").append(device.id).toString();
                // Mode 0 is Context.MODE_PRIVATE. The preferences object is fetched again on each
                // pass of the loop.
                SharedPreferences preferences = context.getSharedPreferences("pref_app",0);
                if (preferences.getBoolean(key, false)) {
                    return true;
                }
            }
            return false;
        }
    }
}
