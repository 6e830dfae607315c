package app.dashboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import app.chat.model.Message2;
import app.im.session.SessionManager;
import app.util.sys.AppUtils;

import core.chat.ChatHelper;

import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;
import app.data.AppEventData;
import app.data.AppItem;
import app.data.CalendarEvent;
import app.data.LocationInfo;
import app.data.Moment;
import app.data.UserInfo;
import app.image.AvatarLoader;

/**
 * Base for dashboard lists of AppItem rows; subclasses decide the holder class in
 * onCreateViewHolder.
 */
public abstract class BaseDashboardAdapter extends BaseListAdapter<BaseViewHolder<AppItem>, AppItem> {

    public BaseDashboardAdapter(ItemClickListener itemClickListener) {
        super(itemClickListener);
    }

    @Override
    public int getItemViewType(int position) {
        // Always 0, so DashboardAdapter never creates a MessageViewHolder unless a subclass
        // overrides this.
        return 0;
    }

    /**
     * Moves the row at from to position to, e.g. a member pinned to the top goes to row 1 (below
     * the status row).
     */
    public void moveItem(int from, int to) {
        if (from != to && to < items.size()) {
            items.add(to, items.remove(from));
            notifyItemMoved(from, to);
        }
    }

    /**
     * Adds a moment ticker to the user row; the holder is its own Runnable and advances the text
     * every 10 seconds while online.
     */
    public static class MomentSwitcherHolder extends UserViewHolder implements Runnable {
        public final TextSwitcher momentSwitcher;
        public final View offlineView;
        /**
         * Bound to the looper of the creating thread, so posts run on the UI thread when built
         * there.
         */
        public final Handler handler = new Handler();
        public int momentIndex;

        public boolean online;

        public MomentSwitcherHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);
            momentSwitcher = itemView.findViewById(R.id.moment);
            TextView schedule1View = itemView.findViewById(R.id.schedule1);
            TextView schedule2View = itemView.findViewById(R.id.schedule2);

            // Both clicks reach onClick below; the offline view is singled out there by identity,
            // the avatar falls through to the parent.
            avatarView.setOnClickListener(this);
            offlineView = itemView.findViewById(R.id.offline);
            offlineView.setOnClickListener(this);
        }

        @Override
        public void onDetached() {
            // Must be called when the row leaves the screen, otherwise the posted cycle keeps
            // running for a recycled view.
            handler.removeCallbacks(this);
        }

        @Override
        public void onPayload(int event, int position, Object data) {
            switch (event) {
                case 110: {
                    refreshBattery();
                    // Only a change in online state restarts the ticker; a battery update alone
                    // leaves the current moment showing.
                    if (online != item.status.online) {
                        // offline-online
                        showMoment();
                        // Updated after showMoment so the comparison sees the old value.
                        online = item.status.online;
                    }
                }
                break;
                case 112:
                    showMoment();
                    break;
                case 111:
                    // nothing
                    break;
                case 7: {
                    CalendarEvent calendar = (CalendarEvent) data;
                    // Relies on CalendarEvent equality to find the existing entry and replace it
                    // in place.
                    int idx = item.calendars.indexOf(calendar);
                    if (idx != -1) {
                        item.calendars.set(idx, calendar);
                    } else {
                        // New events are kept only when this row's user is among the participants,
                        // and go to the front.
                        if (calendar.users.contains(item.uid)) {
                            item.calendars.add(0, calendar);
                        }
                    }
                }
                break;
                case 8: {
                    // Removes only the first event with the given id.
                    Long calendarId = (Long) data;
                    for (int i = 0; i < item.calendars.size(); i++) {
                        CalendarEvent e = item.calendars.get(i);
                        if (e.id == calendarId.longValue()) {
                            item.calendars.remove(i);
                            break;
                        }
                    }
                }
                break;
                default:
                    super.onPayload(event, position, data);
                    break;
            }
        }

        @Override
        public void bind(AppItem item) {
            super.bind(item);
            // Snapshot so a later status event can detect an online/offline switch.
            online = this.item.status.online;
            refreshUser();
            refreshBattery();
            showMoment();
            LocationInfo location = SessionManager.locationCache.get(item.uid);
            showSite(location);
        }

        /**
         * Known system types map to a fixed string prefixed with the moment time, e.g. "03-14
         * 09:05    " plus the text; other types show data.text unchanged.
         */
        public String momentText(Moment moment) {
            AppEventData data = moment.data;
            int res = 0;
            switch (data.type) {
                case 30:
                    res = R.string.perm_app_usage0;
                    break;
                case 31:
                    res = R.string.perm_notification0;
                    break;
                case 32:
                    res = R.string.perm_floating_window0;
                    break;
                case 33:
                    res = R.string.perm_system_setting0;
                    break;
                case 20:
                    res = R.string.battery_low;
                    break;
            }

            // res stays 0 for unlisted types, which falls through to the raw text.
            if (res != 0) {
                return AppUtils.formatDateMillis("MM-dd HH:mm", moment.since) + "    " + itemView.getContext().getString(res);
            }

            return data.text;
        }

        public void showMoment() {
            // Clears any pending tick first so repeated calls never stack several cycles.
            handler.removeCallbacks(this);
            int size = item.moments.size();
            if (!item.status.online) {
                momentSwitcher.setVisibility(View.INVISIBLE);
                offlineView.setVisibility(View.VISIBLE);
            } else {
                // Restarts from the newest moment each time, since new moments are inserted at
                // index 0.
                momentIndex = 0;
                momentSwitcher.setVisibility(View.VISIBLE);
                offlineView.setVisibility(View.INVISIBLE);
                if (size > 0) {
                    // A single moment is shown statically; cycling is only scheduled when there is
                    // something to switch to.
                    if (size > 1) {
                        handler.postDelayed(this, 10_000);
                    }
                    momentSwitcher.setText(momentText(item.moments.get(momentIndex)));
                } else {
                    momentSwitcher.setText(itemView.getContext().getString(R.string.no_sys_message));
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (v == offlineView) {
                dispatchClick(122);
            } else {
                super.onClick(v);
            }
        }

        @Override
        public void run() {
            // next moment
            int size = item.moments.size();
            // Wraps to 0 after the last moment; run is only posted when size was greater than 1,
            // but a shrinking list could reach size 0 here and divide by zero.
            momentIndex = (momentIndex + 1) % size;
            // Reposts before setting text so the cycle continues on the fixed period.
            handler.postDelayed(this, 10_000);
            momentSwitcher.setText(momentText(item.moments.get(momentIndex)));
        }
    }

    public static class UserViewHolder extends BaseViewHolder<AppItem> {
        public final TextView nameView;
        public final ImageView avatarView;
        public final TextView percentView;
        public final ImageView shapeView;
        public final TextView siteView;
        public final ImageView networkView;
        /**
         * One bitmap per holder reused on every refresh; 22x10 dp at the device density, e.g.
         * 66x30 px at density 3.
         */
        public final Bitmap batteryBitmap;

        public UserViewHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);
            nameView = itemView.findViewById(R.id.name);
            avatarView = itemView.findViewById(R.id.avatar);
            shapeView = itemView.findViewById(R.id.shape);
            percentView = itemView.findViewById(R.id.percent);

            float density = itemView.getResources().getDisplayMetrics().density;
            batteryBitmap = Bitmap.createBitmap((int) (22 * density), (int) (10 * density), Bitmap.Config.ARGB_8888);

            siteView = itemView.findViewById(R.id.site);
            networkView = itemView.findViewById(R.id.network);
            itemView.findViewById(R.id.badge).setOnClickListener(this);
            itemView.findViewById(R.id.option).setOnClickListener(this);
        }

        @Override
        public void onPayload(int event, int position, Object data) {
            switch (event) {
                case 110:
                    refreshBattery();
                    break;
                case 113:
                    if (data instanceof LocationInfo) {
                        showSite((LocationInfo) data);
                    }
                    break;
                case 100:
                    refreshUser();
                    break;
                case 101:
                    nameView.setText(SessionManager.getDisplayNameById(item.uid));
                    break;
                case 125:
                    // Rebinds the whole row with the AppItem passed in the event.
                    bind((AppItem) data);
                    break;
            }
        }

        public void showSite(LocationInfo location) {
            if (location == null) {
                siteView.setText(R.string.location_none);
            } else {
                // Distance needs the local user's own cached position; without it only the city is
                // shown.
                LocationInfo local = SessionManager.locationCache.get(UserInfo.currentUid);
                if (local != null) {
                    double dis = ChatHelper.distance(location.latitude, location.longitude, local.latitude, local.longitude);
                    // Within 500 m shows "together"; above 1000 m shows km as a double, between
                    // shows whole metres, e.g. 750.6 m shows 750.
                    if (dis <= 500) {
                        siteView.setText(R.string.together);
                    } else if (dis > 1000) {
                        siteView.setText(siteView.getResources().getString(R.string.site_distance_km, location.city, dis / 1000));
                    } else {
                        siteView.setText(siteView.getResources().getString(R.string.site_distance_m, location.city, (long) dis));
                    }
                } else {
                    siteView.setText(siteView.getResources().getString(R.string.site_distance_none, location.city));
                }
            }
        }

        public void refreshUser() {
            UserInfo user = SessionManager.getUserInfo(item.uid);
            nameView.setText(SessionManager.getDisplayName(user));
            AvatarLoader.loadAvatar(avatarView, user);
        }

        public void refreshBattery() {
            int battery = item.status.battery;
            percentView.setText(battery + "%");

            int p = item.status.battery;
            float density = itemView.getResources().getDisplayMetrics().density;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(batteryColor(p, false));
            Canvas canvas = new Canvas(batteryBitmap);
            // Clears the reused bitmap so a lower level does not leave the previous, longer bar
            // visible.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            // Fill width scales with percent across 19 dp from a 1 dp inset, e.g. 50% at density 2
            // ends at 19 px.
            canvas.drawRect(1 * density, 1 * density, 19 * density * p / 100, 9 * density, paint);

            percentView.setTextColor(batteryColor(item.status.battery, true));
            shapeView.getBackground().setColorFilter(batteryColor(item.status.battery, false), PorterDuff.Mode.SRC_ATOP);
            shapeView.setImageBitmap(batteryBitmap);

            // network
            if (item.status.online) {
                // Network value 0 is shown as wifi, every other value as mobile.
                networkView.setImageResource(item.status.network == 0 ? R.mipmap.img_wifi : R.mipmap.img_4g);
            } else {
                networkView.setImageResource(R.mipmap.img_nonet);
            }
        }

        @Override
        public void bind(AppItem item) {
            this.item = item;
            refreshUser();
            refreshBattery();
            LocationInfo location = SessionManager.locationCache.get(item.uid);
            showSite(location);
        }

        @Override
        public void onClick(View v) {
            // Child views are told apart by id; any other view counts as a click on the row
            // itself.
            int id = v.getId();
            if (id == R.id.badge) {
                dispatchClick(12);
            } else if (id == R.id.option) {
                dispatchClick(11);
            } else if (id == R.id.avatar) {
                dispatchClick(14);
            } else {
                dispatchClick(1);
            }
        }

        public int batteryColor(int battery, boolean text) {
            // 20% or below uses the same highlight colour for text and shape; above it text and
            // shape get different greys.
            return battery > 20 ? (text ? 0xFF666666 : 0xFF999999) : 0xFFFA4275;
        }
    }

    /**
     * Shows the latest message of the row, refreshing when the sender's info or name changes.
     */
    public static class MessageViewHolder extends BaseViewHolder {
        public final TextView contentView;

        public MessageViewHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);
            contentView = itemView.findViewById(R.id.content);
        }

        @Override
        public void onPayload(int event, int position, Object data) {
            switch (event) {
                case 100: {
                    if (((AppItem) item).message != null) {
                        UserInfo info = (UserInfo) data;
                        // Only redraws when the changed user is the message sender.
                        if (((AppItem) item).message.user.equals(info.uid)) {
                            showMessage(((AppItem) item).message);
                        }
                    }
                }
                break;
                case 101: {
                    if (((AppItem) item).message != null && ((AppItem) item).message.user.equals(data)) {
                        showMessage(((AppItem) item).message);
                    }
                }
                break;
                case 114: {
                    if (data instanceof Message2) {
                        Message2 m = (Message2) data;
                        // Shows the new message without storing it on the item; the fragment sets
                        // selfUser.message before dispatching.
                        showMessage(m);
                    }
                }
                break;
            }
        }

        @Override
        public void bind(Object item) {
            AppItem ai = (AppItem) item;
            this.item = ai;
            if (ai.message != null) {
                showMessage(ai.message);
            }
        }

        public void showMessage(Message2 message) {
            contentView.setText(c.q.a.messagePreview(itemView.getContext(), message));
        }
    }
}
