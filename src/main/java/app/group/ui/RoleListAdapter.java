/*
 * Lists group members in a RecyclerView that mixes member rows with three special rows. The row
 * type comes from the member's uid: the placeholders "c", "i" and "o" pick the add-care, invite
 * and place layouts, and any other uid gets a UserViewHolder. That holder shows the avatar, name,
 * role badge and a location line built from SessionManager's location cache. The place row's
 * touches are routed through this adapter to the listener. Holders report clicks with numeric
 * codes through dispatchClick and accept partial refreshes through onPayload.
 */
package app.group.ui;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;
import app.data.GroupMember;
import app.data.LocationInfo;
import app.data.UserInfo;
import app.image.AvatarLoader;
import app.im.session.SessionManager;
import app.util.sys.AppUtils;

public class RoleListAdapter extends BaseListAdapter<BaseViewHolder<GroupMember>, GroupMember> implements View.OnTouchListener {

    public RoleListAdapter(ItemClickListener listener) {
        super(listener);
    }

    /**
     * Maps "c" to type 1, "i" to 2 and "o" to 3, and any other uid to 0. uid must not be null,
     * because a switch on a null String throws NullPointerException.
     */
    @Override
    public int getItemViewType(int position) {
        GroupMember member = items.get(position);
        // Special rows are marked by a one-letter placeholder uid
        switch (member.uid) {
            case "i":
                return 0x02;
            case "c":
                return 0x01;
            case "o":
                return 0x03;
            default:
                return 0x00;
        }
    }

    /**
     * Types 1 and 2 get a plain BaseViewHolder with no further setup here. Any type that is not 1,
     * 2 or 3 falls to the member row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0x01:
                return new BaseViewHolder<>(inflate(parent, R.layout.role_add_care), this);
            case 0x02:
                return new BaseViewHolder<>(inflate(parent, R.layout.role_invite_user), this);
            case 0x03:
                return new PlaceViewHolder(inflate(parent, R.layout.role_list_place), this);
            default:
                return new UserViewHolder(inflate(parent, R.layout.role_list_item), this);
        }

    }

    /**
     * Always returns true, so the touch counts as consumed whether or not the listener handles
     * touches. The listener's own return value is ignored.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (listener instanceof View.OnTouchListener) {
            ((View.OnTouchListener) listener).onTouch(v, event);
        }
        return true;
    }

    /**
     * Row for a real member. onClick sends code 11 for the more button and code 1 for any other
     * view that reaches it.
     */
    public static class UserViewHolder extends BaseViewHolder {

        public final ImageView avatarView;
        public final TextView nameView;
        public final TextView descView;
        public final TextView timeView;
        public final View badgeView;

        public final View moreView;

        public UserViewHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);
            avatarView = itemView.findViewById(R.id.avatar);
            nameView = itemView.findViewById(R.id.name);
            descView = itemView.findViewById(R.id.desc);
            timeView = itemView.findViewById(R.id.time);
            badgeView = itemView.findViewById(R.id.badge);

            moreView = itemView.findViewById(R.id.more);
            // The more button shares this holder's onClick, which tells it apart by its id.
            moreView.setOnClickListener(this);

        }

        /**
         * Payload 113 redraws only the location line, 100 redraws the avatar and name from a fresh
         * UserInfo, and 101 redraws the name from the stored member. For 113 and 100, data of the
         * wrong type is ignored.
         */
        @Override
        public void onPayload(int type, int pos, Object data) {
            switch (type) {
                case 113:
                    if (data instanceof LocationInfo) {
                        bindLocation((LocationInfo) data);
                    }
                    return;
                case 100:
                    if (data instanceof UserInfo) {
                        UserInfo userInfo = (UserInfo) data;
                        AvatarLoader.loadAvatar(avatarView, userInfo);
                        nameView.setText(SessionManager.getDisplayName(userInfo));
                    }
                    return;
                case 101:
                    // Reads the uid from the member stored by bind, so a partial bind has to
                    // come after a full bind.
                    nameView.setText(SessionManager.getDisplayNameById(((GroupMember) this.item).uid));
                    return;
            }
        }

        /**
         * Stores the member first, because bindLocation and payload 101 both cast and read
         * this.item. A uid with no entry in locationCache passes null, which bindLocation shows as
         * no location.
         */
        @Override
        public void bind(Object data) {
            GroupMember member = (GroupMember) data;
            this.item = member;
            UserInfo userInfo = SessionManager.getUserInfo(member.uid);
            AvatarLoader.loadAvatar(avatarView, userInfo);
            nameView.setText(SessionManager.getDisplayName(userInfo));
            badgeView.setVisibility(member.role == 1 ? View.VISIBLE : View.INVISIBLE);

            bindLocation(SessionManager.locationCache.get(((GroupMember) this.item).uid));
        }

        /**
         * Depends on this.item being a GroupMember, which bind stores first.
         */
        public void bindLocation(LocationInfo location) {
            Resources res = itemView.getResources();
            // When the member hides their location, the location argument is ignored entirely: the
            // line shows the no-location text and the time shows either the online status or
            // nothing.
            if (!((GroupMember) this.item).isLocationVisible()) {
                descView.setText(R.string.location_none);
                if (SessionManager.isOnline(((GroupMember) this.item).uid)) {
                    timeView.setText(R.string.user_online);
                } else {
                    timeView.setText("");
                }
                return;
            }
            String addr;
            // Chooses the place label. Code 1 prefers alias, then rsite, then site, skipping empty
            // strings. Codes 2, 3 and 4 use the home, office and school strings, and any other
            // code uses site.
            if (location != null) {
                switch (location.addr) {
                    case 1:
                        if (!TextUtils.isEmpty(location.alias)) {
                            addr = location.alias;
                        } else if (!TextUtils.isEmpty(location.rsite)) {
                            addr = location.rsite;
                        } else {
                            addr = location.site;
                        }
                        break;
                    case 2:
                        addr = res.getString(R.string.home);
                        break;
                    case 3:
                        addr = res.getString(R.string.office);
                        break;
                    case 4:
                        addr = res.getString(R.string.school);
                        break;
                    default:
                        addr = location.site;
                        break;
                }
            } else {
                addr = null;
            }
            long now = System.currentTimeMillis();
            if (location == null) {
                descView.setText(R.string.location_none);
                if (SessionManager.isOnline(((GroupMember) this.item).uid)) {
                    timeView.setText(R.string.user_online);
                } else {
                    timeView.setText("");
                }
            } else {
                // A fix counts as current when online is set or it is under five minutes old
                // (300000 ms). Only current fixes report movement.
                if (location.online || now - location.time < 5 * 60 * 1000) {
                    // Rounds the speed to the nearest integer by adding 0.5 and truncating. 10.4
                    // becomes 10 and uses site_info2, 10.5 becomes 11 and uses site_info, and
                    // anything below 0.5 becomes 0 and shows the bare address.
                    int intSpeed = (int) (location.speed + 0.5F);
                    if (intSpeed > 10) {
                        descView.setText(res.getString(R.string.site_info, addr));
                    } else if (intSpeed > 0) {
                        descView.setText(res.getString(R.string.site_info2, addr));
                    } else {
                        descView.setText(addr);
                    }
                    timeView.setText(res.getString(R.string.site_time, AppUtils.formatTime(location.time)));

                } else {
                    descView.setText(addr);
                    timeView.setText(res.getString(R.string.site_time2, AppUtils.formatTime(location.time)));
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.more) {
                dispatchClick(11);
            } else {
                dispatchClick(1);
            }
        }
    }

    /**
     * Row for the "o" placeholder: a title with the placeholder's role value in parentheses, and
     * an add-course button. Its touches go to the listener cast to View.OnTouchListener, so the
     * listener passed in must implement that interface, as RoleListAdapter does. A title click
     * sends code 6 and an add-course click sends 115.
     */
    public static class PlaceViewHolder extends BaseViewHolder {

        public final TextView titleView;
        public final View addCourseView;

        public PlaceViewHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);
            itemView.setOnTouchListener((View.OnTouchListener) listener);
            titleView = itemView.findViewById(R.id.title);
            titleView.setOnClickListener(this);
            addCourseView = itemView.findViewById(R.id.add_course);
            addCourseView.setOnClickListener(this);
        }

        /**
         * Makes the row as tall as the parent minus 120 dp. A 2000 px parent at density 3 gives
         * 2000 - 360 = 1640 px. Nothing changes while the row has no parent.
         */
        @Override
        public void onAttached() {
            View parent = (View) itemView.getParent();
            if (parent != null) {
                itemView.getLayoutParams().height = parent.getHeight() - (int) (120 * itemView.getResources().getDisplayMetrics().density);
            }
        }

        /**
         * Payload 110 rebuilds only the title from the member already stored by bind. Other
         * payload types do nothing.
         */
        @Override
        public void onPayload(int type, int pos, Object data) {
            switch (type) {
                case 110:
                    bindTitle();
                    return;
            }
        }

        @Override
        public void bind(Object data) {
            this.item = (GroupMember) data;
            bindTitle();
        }

        public void bindTitle() {
            // Role 4, for example, gives the member string followed by " ( 4 )    ".
            String s2 = itemView.getContext().getString(R.string.member) + " ( " + ((GroupMember) item).role + " )    ";
            titleView.setText(s2);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.title:
                    dispatchClick(6);
                    break;
                case R.id.add_course:
                    dispatchClick(115);
                    break;
            }
        }
    }
}
