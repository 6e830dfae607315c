/*
 * Shows the moment feed: the adapter creates one holder per row from the moment list item layout,
 * and each holder fills its avatar, title, message and time views from a Moment. The text and icon
 * depend on the moment's data type, and the poster's name and avatar come from the session
 * manager. Later user updates reach a bound row through the payload path, and a long press is sent
 * back to the adapter's click listener.
 */
package app.moment.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.im.session.SessionManager;
import app.util.sys.AppUtils;

import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;
import app.data.Moment;
import app.data.UserInfo;
import app.image.AvatarLoader;

public class MomentAdapter extends BaseListAdapter
{
	public MomentAdapter(ItemClickListener l) {
		super(l);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MomentViewHolder(inflate(parent, R.layout.moment_list_item), this);
	}

	/**
	 * Holds the four views of one row. It also listens for long presses on the whole row view.
	 */
	public static class MomentViewHolder extends BaseViewHolder implements View.OnLongClickListener
	{
		public final ImageView avatar;
		public final TextView title, message, time;

		public MomentViewHolder(View v, ItemClickListener l) {
			super(v, l);
			avatar = (ImageView)v.findViewById(R.id.avatar);
			title = (TextView)v.findViewById(R.id.title);
			message = (TextView)v.findViewById(R.id.message);
			time = (TextView)v.findViewById(R.id.time);
			v.setOnLongClickListener(this);
		}

		@Override
		public void onPayload(int header, int code, Object data) {
			if(header == 100) {
				if((((Moment)this.item).data.type) != 20) AvatarLoader.loadAvatar(this.avatar, (UserInfo)data);
				this.title.setText(SessionManager.getDisplayName((UserInfo)data));
			}
			if(header == 100) {
				if((((Moment)this.item).data.type) != 20) AvatarLoader.loadAvatar(this.avatar, (UserInfo)data);
				this.title.setText(SessionManager.getDisplayName((UserInfo)data));
			}
		}

		@Override
		public void bind(Object item) {
			this.item = item;

			final Moment moment=(Moment)item;
			// The same UserInfo drives both the title and, for most types, the avatar. Title and
			// time are set before the switch, so the own-permission case can still override the
			// title.
			final UserInfo payload=SessionManager.getUserInfo(moment.poster);
			title.setText(SessionManager.getDisplayName(payload));
			time.setText(AppUtils.formatTime(moment.since));

			switch(((Moment)this.item).data.type)
			{
			// Type 2 wraps the moment text in the course notification string.
			case 2:
				this.message.setText(this.itemView.getResources().getString(R.string.moment_course_notification, moment.data.text));
				AvatarLoader.loadAvatar(this.avatar, payload);
				break;

			case 1:
				this.message.setText(moment.data.text);
				AvatarLoader.loadAvatar(this.avatar, payload);
				break;
			// Type 20 ignores the moment text and the poster avatar, and shows a fixed string and
			// icon instead.
			case 20:
				this.message.setText(R.string.battery_low);
				avatar.setImageResource(R.mipmap.sys_notice);
				break;

			case 30:
			case 31:
			case 32:
			case 33:
				// Types 30 to 33 pick a permission message by offset. Each table has four entries,
				// so type 31 gives n = 1, which is the notification string. The "1" variants are
				// used when the current user posted the moment, and the "0" variants otherwise.
				final int n, resIds[];
				if(UserInfo.currentUid.equals(((Moment)this.item).poster)) {
					resIds = new int[] {
						R.string.perm_app_usage1,
						R.string.perm_notification1,
						R.string.perm_floating_window1,
						R.string.perm_system_setting1,
					};
				} else {
					resIds = new int[] {
						R.string.perm_app_usage0,
						R.string.perm_notification0,
						R.string.perm_floating_window0,
						R.string.perm_system_setting0,
					};
				}
				n = ((Moment)this.item).data.type-30;
				message.setText(n < 0 || n >= resIds.length ? 0 : resIds[n]);
				// On the current user's own permission moments, the poster's avatar and name are
				// replaced by the permission icon and title.
				if(UserInfo.currentUid.equals(((Moment)this.item).poster)) {
					avatar.setImageResource(R.mipmap.img_permission);
					title.setText(R.string.permit_settings);
				} else {
					AvatarLoader.loadAvatar(this.avatar, payload);
				}
				break;
			}
		}

		@Override
		public boolean onLongClick(View view) {
			this.dispatchClick(2);
			return true;
		}
	}
}
