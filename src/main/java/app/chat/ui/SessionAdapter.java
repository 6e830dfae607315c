package app.chat.ui;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;
import app.chat.model.Session;
import app.im.session.SessionManager;
import app.util.sys.AppUtils;
import app.util.support.Constants;

/**
 * Rows for chat sessions: click opens, long click deletes, and the report button shows only when
 * debugEnabled.
 */
public class SessionAdapter extends BaseListAdapter {
    public SessionAdapter(ItemClickListener listener) {
        super(listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SessionViewHolder(inflate(parent, R.layout.session_list_item), this);
    }

    public static class SessionViewHolder extends BaseViewHolder implements View.OnLongClickListener {

        public final TextView messageView;
        public final TextView avatarView;
        public final TextView titleView;
        public final TextView unreadView;
        public final TextView timeView;
        public final TextView informView;
        public final float unreadSize;

        public SessionViewHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);
            avatarView = itemView.findViewById(R.id.avatar);
            titleView = itemView.findViewById(R.id.title);
            messageView = itemView.findViewById(R.id.message);
            timeView = itemView.findViewById(R.id.time);
            unreadView = itemView.findViewById(R.id.message_indicator);
            unreadSize = unreadView.getTextSize();
            itemView.setOnLongClickListener(this);

            informView = itemView.findViewById(R.id.inform);
            if (Constants.debugEnabled) {
                informView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void bind(Object data) {
            Session session = (Session) data;
            item = session;
            String name = SessionManager.getSessionName(session);
            titleView.setText(name);
            timeView.setText(AppUtils.formatTime(session.updated));
            if (session.message != null) {
                messageView.setText(c.q.a.messagePreview(itemView.getContext(), session.message));
            } else {
                messageView.setText("");
            }
            // The avatar text is the first one or two characters of the name, e.g. "Alice" gives
            // "Al"; an empty name gives "".
            avatarView.setText(name.substring(0, Math.min(2, name.length())));
            avatarView.setBackgroundResource(R.mipmap.bg_group);

            if (session.unread > 0) {
                unreadView.setVisibility(View.VISIBLE);
                int unread = session.unread;
                // Above 99 the badge shows "99+" in smaller text; other counts get the row's own
                // size back, so a reused row does not keep the smaller text.
                if (unread > 99) {
                    unreadView.setTextSize(6.f);
                    unreadView.setText("99+");
                } else {
                    unreadView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unreadSize);
                    unreadView.setText(String.valueOf(unread));
                }
            } else {
                unreadView.setVisibility(View.GONE);
            }

            // Reported rows drop the click listener, so they cannot be reported twice from the
            // row.
            if (((Session) item).informed) {
                informView.setText(R.string.informed);
                informView.setOnClickListener(null);
            } else {
                informView.setText(R.string.inform);
                informView.setOnClickListener(this);
            }
        }

        @Override
        public void onPayload(int action, int group, Object payload) {
            switch (action) {
                case 13: {
                    titleView.setText(((Session) item).name);
                    break;
                }
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.inform:
                    // Action 40 reports and any other view opens the session; the holder is also
                    // the item click handler.
                    dispatchClick(40);
                    break;
                default:
                    dispatchClick(1);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            dispatchClick(2);
            // Returning true consumes the long press, so no normal click follows.
            return true;
        }
    }
}
