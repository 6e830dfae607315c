/*
 * Lists cared users, each row showing an avatar, a display name and a selection icon lit for the
 * row whose uid equals userId. A tap records that uid in userId first and then reports the user as
 * event 1, so a listener that refreshes the list sees the new selection.
 */
package report.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.data.UserInfo;
import app.im.session.SessionManager;
import app.image.AvatarLoader;
import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;

public class CaredUserAdapter extends BaseListAdapter {
    /**
     * uid of the selected user, shared by every holder; when it is null no row is marked, since
     * equals against null is false.
     */
    public String userId;

    public CaredUserAdapter(ItemClickListener listener, String uid) {
        super(listener);
        userId = uid;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflate(parent, R.layout.care_user_item);
        return new CaredUserHolder(view, this);
    }

    /**
     * Inner class, so its click handler can write the enclosing adapter's userId.
     */
    public class CaredUserHolder extends BaseViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public ImageView selIconView;

        public CaredUserHolder(View itemView, final ItemClickListener listener) {
            super(itemView, listener);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar);
            nameView = (TextView) itemView.findViewById(R.id.name);
            selIconView = (ImageView) itemView.findViewById(R.id.sel_icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Written before the listener call so that a notifyDataSetChanged inside
                        // the listener rebinds with the new selection.
                        CaredUserAdapter.this.userId = ((UserInfo) item).uid;
                        listener.onItemClick(1, getPosition(), item);
                    }
                }
            });
        }

        @Override
        public void bind(Object data) {
            UserInfo user = (UserInfo) data;
            // A null user leaves the holder's earlier views and data untouched.
            if (user != null) {
                this.item = user;
                AvatarLoader.loadAvatar(avatarView, user);
                nameView.setText(SessionManager.getDisplayName(user));
                selIconView.setSelected(user.uid.equals(userId));
            }
        }
    }
}
