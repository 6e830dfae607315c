/*
 * Binds one group member row: the name and avatar come from the session's user info, an optional
 * marker shows whether the member is listed, and an optional badge shows role 1. bind stores the
 * member and draws the whole row. onPayload refreshes parts of the row without a full bind, type
 * 100 from a supplied UserInfo and type 101 from the uid of the stored member.
 */
package app.group.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;
import app.data.GroupMember;
import app.data.UserInfo;
import app.image.AvatarLoader;
import app.im.session.SessionManager;

public class RoleItemViewHolder extends BaseViewHolder {

    public final ImageView avatarView;
    public final TextView nameView;
    public final TextView caringView;
    public final View badgeView;

    /**
     * caringView and badgeView may be missing from the inflated layout, so bind checks both for
     * null. The avatar and name views are used without a check.
     */
    public RoleItemViewHolder(View itemView, ItemClickListener listener) {
        super(itemView, listener);
        avatarView = itemView.findViewById(R.id.avatar);
        nameView = itemView.findViewById(R.id.name);
        caringView = itemView.findViewById(R.id.caring);
        badgeView = itemView.findViewById(R.id.badge);
    }

    @Override
    public void onPayload(int type, int pos, Object data) {
        // Payload types other than 100 and 101 change nothing.
        switch (type) {
            case 100:
                UserInfo userInfo = (UserInfo) data;
                AvatarLoader.loadAvatar(avatarView, userInfo);
                nameView.setText(SessionManager.getDisplayName(userInfo));
                return;
            case 101:
                // Needs this.item from an earlier bind.
                nameView.setText(SessionManager.getDisplayNameById(((GroupMember) this.item).uid));
                return;
        }
    }

    @Override
    public void bind(Object data) {
        GroupMember member = (GroupMember) data;
        this.item = member;
        UserInfo userInfo = SessionManager.getUserInfo(member.uid);
        nameView.setText(SessionManager.getDisplayName(userInfo));
        AvatarLoader.loadAvatar(avatarView, userInfo);

        if (caringView != null) {
            caringView.setVisibility(SessionManager.isListed(member.uid) ? View.VISIBLE : View.INVISIBLE);
        }

        if (badgeView != null) {
            // Role 1 shows the badge. Every other role hides it with INVISIBLE, so the row keeps
            // the badge's space and the layout does not shift.
            badgeView.setVisibility(member.role == 1 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
