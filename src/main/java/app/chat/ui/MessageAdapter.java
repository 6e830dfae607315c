/*
 * Picks a row layout and holder for each chat message. The choice depends on its kind, on its type
 * when kind is 2, and on whether the current user sent it. getItemViewType maps each message to
 * one of 15 view types (0 to 2 and 5 to 16), and onCreateViewHolder inflates the matching layout.
 * Own messages get user layouts and others get peer layouts; unknown kinds fall to type 16, shown
 * by UnsupportedViewHolder.
 */
package app.chat.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.chat.model.Message2;
import app.chat.ui.message.ImageFileViewHolder;
import app.chat.ui.message.ImageViewHolder;
import app.chat.ui.message.JoinNoticeViewHolder;
import app.chat.ui.message.LegacyVideoViewHolder;
import app.chat.ui.message.MediaViewHolder;
import app.chat.ui.message.TextViewHolder;
import app.chat.ui.message.TimeViewHolder;
import app.chat.ui.message.UnsupportedViewHolder;
import app.chat.ui.message.VideoViewHolder;
import app.data.UserInfo;
import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;

public class MessageAdapter extends BaseListAdapter<BaseViewHolder<Message2>, Message2> {
    public MessageAdapter(ItemClickListener clickListener) {
        super(clickListener);
    }

    @Override
    public int getItemViewType(int position) {
        Message2 item = items.get(position);
        int kind = item.kind;
        switch (kind) {
            case 4:
                return 0;
            case 1:
                // The sender is compared by calling equals on item.user, so a message with a null
                // user throws here.
                if (item.user.equals(UserInfo.currentUid)) {
                    return 1;
                } else {
                    return 2;
                }
            case 2:
                // Kind 2 is split by type. For example, kind 2 with type 3 from another user
                // returns 10, which gives message_peer_video with LegacyVideoViewHolder. Every
                // inner branch returns, so kind 2 never falls through into case 3.
                int type = item.getType();
                switch (type) {
                    case 1:
                        if (item.user.equals(UserInfo.currentUid)) {
                            return 5;
                        } else {
                            return 6;
                        }
                    case 2:
                        if (item.user.equals(UserInfo.currentUid)) {
                            return 7;
                        } else {
                            return 8;
                        }
                    case 3:
                        if (item.user.equals(UserInfo.currentUid)) {
                            return 9;
                        } else {
                            return 10;
                        }
                    default:
                        // Any other media type is shown with the file layouts.
                        if (item.user.equals(UserInfo.currentUid)) {
                            return 11;
                        } else {
                            return 12;
                        }
                }
            case 3:
                if (item.user.equals(UserInfo.currentUid)) {
                    return 13;
                } else {
                    return 14;
                }
            case 5:
                // Kinds 4 and 5 share the message_time_line layout but get different holders.
                return 15;
            default:
                // Unknown kinds get type 16, so new kinds are shown as unsupported rows instead of
                // throwing.
                return 16;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder<Message2> holder;
        switch (viewType) {
            case 0:
                View view0 = inflate(parent, R.layout.message_time_line);
                holder = new TimeViewHolder(view0, this);
                break;
            case 1:
                View view1 = inflate(parent, R.layout.messag_user_text);
                holder = new TextViewHolder(view1, this);
                break;
            case 2:
                View view2 = inflate(parent, R.layout.message_peer_text);
                holder = new TextViewHolder(view2, this);
                break;
            case 5:
                View view5 = inflate(parent, R.layout.message_user_image);
                holder = new MediaViewHolder(view5, this);
                break;
            case 6:
                View view6 = inflate(parent, R.layout.message_peer_image);
                holder = new MediaViewHolder(view6, this);
                break;
            case 7:
                // The audio layouts are paired with VideoViewHolder.
                View view7 = inflate(parent, R.layout.message_user_audio);
                holder = new VideoViewHolder(view7, this);
                break;
            case 8:
                View view8 = inflate(parent, R.layout.message_peer_audio);
                holder = new VideoViewHolder(view8, this);
                break;
            case 9:
                View view9 = inflate(parent, R.layout.message_user_video);
                holder = new LegacyVideoViewHolder(view9, this);
                break;
            case 10:
                View view10 = inflate(parent, R.layout.message_peer_video);
                holder = new LegacyVideoViewHolder(view10, this);
                break;
            case 11:
                View view11 = inflate(parent, R.layout.message_user_file);
                holder = new ImageFileViewHolder(view11, this);
                break;
            case 12:
                View view12 = inflate(parent, R.layout.message_peer_file);
                holder = new ImageFileViewHolder(view12, this);
                break;
            case 13:
                View view13 = inflate(parent, R.layout.messag_user_emoji);
                holder = new ImageViewHolder(view13, this);
                break;
            case 14:
                View view14 = inflate(parent, R.layout.message_peer_emoji);
                holder = new ImageViewHolder(view14, this);
                break;
            case 15:
                View view15 = inflate(parent, R.layout.message_time_line);
                holder = new JoinNoticeViewHolder(view15, this);
                break;
            case 16:
                // Unsupported messages reuse the peer text layout.
                View view16 = inflate(parent, R.layout.message_peer_text);
                holder = new UnsupportedViewHolder(view16, this);
                break;
            default:
                // Reached only by view types getItemViewType never returns, such as 3, 4 or
                // anything above 16.
                throw new IllegalArgumentException("unsupported view type=" + viewType);
        }
        return holder;
    }
}
