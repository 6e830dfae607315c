/*
 * Lists users in one of three row styles chosen once at construction, and keeps the chosen user
 * ids in selectedUids. Multi-select rows add or remove their user's id when the avatar or icon is
 * tapped. Single-select rows reduce the list to one id and report it to the item listener as
 * action 11. Every row reads selectedUids when bound to show its selected state.
 */
package app.calendar.list;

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
import app.image.AvatarLoader;
import app.im.session.SessionManager;

import java.util.List;

public class UserListAdapter extends BaseListAdapter {
    /**
     * Chooses the layout for every row; the type passed to onCreateViewHolder is not used.
     */
    public int viewType;

    /**
     * Held by reference: holders change this very list in place, so whoever assigned it sees the
     * selections. It must be set before any select tap.
     */
    public List<String> selectedUids;

    public UserListAdapter(ItemClickListener listener, int viewType) {
        super(listener);
        this.viewType = viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // 0: avatar only, 1: user row with multi-select, 2: single-select row
        if (viewType == 0) {
            return new AvatarViewHolder(inflate(parent, R.layout.cal_user_item), this);
        } else if (viewType == 1) {
            return new UserViewHolder(inflate(parent, R.layout.user_list_item), this);
        } else if (viewType == 2) {
            return new SelectableViewHolder(inflate(parent, R.layout.property_sel_item), this);
        }
        // Any viewType other than 0, 1 or 2 yields no holder.
        return null;
    }

    public class AvatarViewHolder extends BaseViewHolder<UserInfo> {
        public final ImageView avatarView;

        public AvatarViewHolder(View v, ItemClickListener listener) {
            super(v, listener);
            avatarView = v.findViewById(R.id.avatar);
        }

        @Override
        public void bind(UserInfo item) {
            this.item = item;
            AvatarLoader.loadAvatar(avatarView, item);
        }
    }

    public class UserViewHolder extends AvatarViewHolder {
        public final TextView nameView;
        public final ImageView selectIcon;

        public UserViewHolder(View v, ItemClickListener listener) {
            super(v, listener);
            nameView = v.findViewById(R.id.name);
            selectIcon = v.findViewById(R.id.sel_icon);
            // Both the icon and the avatar route taps to the holder's own onClick below.
            selectIcon.setOnClickListener(UserViewHolder.this);
            avatarView.setOnClickListener(UserViewHolder.this);
        }

        @Override
        public void bind(UserInfo item) {
            this.item = item;
            AvatarLoader.loadAvatar(avatarView, item);
            nameView.setText(SessionManager.getDisplayName(item));
            AvatarLoader.loadAvatar(avatarView, item);
            selectIcon.setVisibility(View.VISIBLE);
            // Without a list, the icon keeps the selected state it already had.
            if (selectedUids != null) {
                selectIcon.setSelected(selectedUids.contains(item.uid));
            }
        }

        @Override
        public void onClick(View v) {
            String uid = ((UserInfo)item).uid;
            // The icon's state, not the list, decides the direction: an unselected icon adds the
            // id and turns selected, and a selected one removes it; the contains checks keep the
            // list free of duplicates.
            if (selectIcon.isSelected()) {
                if (selectedUids.contains(uid)) selectedUids.remove(uid);
            } else {
                if (!selectedUids.contains(uid)) selectedUids.add(uid);
            }
            selectIcon.setSelected(!selectIcon.isSelected());
        }
    }

    public class SelectableViewHolder extends BaseViewHolder {
        public TextView nameView;
        public ImageView avatarView;

        public ImageView selectButton;
        public SelectableViewHolder(View v, ItemClickListener listener) {
            super(v, listener);
            nameView = v.findViewById(R.id.property_item_name);
            selectButton = v.findViewById(R.id.imageview_select);
            avatarView = v.findViewById(R.id.avatar);
            // The layout is the one PropertySelectAdapter uses; here the avatar is made visible.
            avatarView.setVisibility(View.VISIBLE);
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Single choice: the list is emptied to hold only this user's id, and the
                    // listener gets the uid string rather than the UserInfo. Other rows keep their
                    // selected look until they are rebound.
                    selectedUids.clear();
                    selectedUids.add(((UserInfo)item).uid);
                    listener.onItemClick(11, getAdapterPosition(), ((UserInfo)item).uid);
                }
            });
        }

        @Override
        public void bind(Object data) {
            UserInfo item = (UserInfo) data;
            this.item = item;
            nameView.setText(SessionManager.getDisplayName(item));
            AvatarLoader.loadAvatar(avatarView, item);
            if (selectedUids != null) {
                selectButton.setSelected(selectedUids.contains(item.uid));
            }
        }
    }
}
