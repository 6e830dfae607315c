/*
 * Shows CalendarEvent items as cards in a RecyclerView. Each card's holder fills in the title, the
 * content, the times or an all-day label, reminder and repeat text from string arrays loaded once
 * in the constructor, an optional location, a row of participant avatars and a completion toggle.
 * Clicks, the toggle and long presses reach the ItemClickListener through dispatchClick with
 * action codes 1, 3 and 2.
 */
package app.calendar.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.data.CalendarEvent;
import app.data.ListItem;
import app.data.UserInfo;
import app.im.session.SessionManager;
import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;
import app.util.sys.AppUtils;

import java.util.ArrayList;
import java.util.Date;

public class CalendarEventAdapter extends BaseListAdapter {

    public Context context;
    /**
     * Indexed by ListItem.minuteIndex, so the array's order must match the positions that method
     * returns.
     */
    public String[] reminderPeriods;
    /**
     * Indexed by ListItem.repeatIndex; entry 0 is never displayed because index 0 hides the repeat
     * row.
     */
    public String[] repeatOptions;

    public CalendarEventAdapter(ItemClickListener listener, Context context) {
        super(listener);
        this.context = context;
        reminderPeriods = context.getResources().getStringArray(R.array.cal_remind_period);
        repeatOptions = this.context.getResources().getStringArray(R.array.cal_repeat);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CalendarEventViewHolder(inflate(parent, R.layout.calendar_list_item), this);
    }

    /**
     * Handles clicks on the edit and finish views and long presses on the whole card; any other
     * click routed here falls through to action 1.
     */
    public class CalendarEventViewHolder extends BaseViewHolder implements View.OnLongClickListener {

        public final TextView startTime;
        public final TextView endTime;
        public final TextView allDayView;
        public final LinearLayout timeLayout;
        public final ImageView finishIndicator;
        public final TextView titleView;
        public final TextView contentView;
        public final RecyclerView userList;
        public final TextView remindView;
        public final TextView repeatView;
        public final TextView locationView;
        public final ImageView editView;
        public final LinearLayout repeatLayout;
        public final LinearLayout locationLayout;
        public final TextView courseTypeView;

        public CalendarEventViewHolder(View v, ItemClickListener listener) {
            super(v, listener);

            startTime = v.findViewById(R.id.start_time);
            endTime = v.findViewById(R.id.end_time);
            allDayView = v.findViewById(R.id.all_day);
            timeLayout = v.findViewById(R.id.time_layout);

            finishIndicator = v.findViewById(R.id.finish_indicator);
            finishIndicator.setOnClickListener(this);

            titleView = v.findViewById(R.id.cal_title);
            contentView = v.findViewById(R.id.cal_content);

            userList = v.findViewById(R.id.user_list);
            // Each card has its own horizontal avatar strip; its layout manager is set once here,
            // and setData replaces its adapter on every bind.
            userList.setLayoutManager(new LinearLayoutManager(v.getContext(), LinearLayoutManager.HORIZONTAL, false));

            remindView = v.findViewById(R.id.cal_remind);
            repeatView = v.findViewById(R.id.cal_repeat);

            locationView = v.findViewById(R.id.cal_location);
            editView = v.findViewById(R.id.edit_cal);
            editView.setOnClickListener(this);

            repeatLayout = v.findViewById(R.id.repeat_view);
            locationLayout = v.findViewById(R.id.location_view);
            v.setOnLongClickListener(this);

            courseTypeView = v.findViewById(R.id.net_course_type);
        }

        @Override
        public void bind(Object data) {
            // The bound event is kept in data so onClick can later flip its checked field.
            this.item = (CalendarEvent) data;
            titleView.setText(((CalendarEvent) data).title);
            contentView.setText(((CalendarEvent) data).content);
            // All-day events hide the time row, so start and end are formatted only for timed
            // events.
            if (((CalendarEvent) data).all_day) {
                allDayView.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.GONE);
            } else {
                timeLayout.setVisibility(View.VISIBLE);
                allDayView.setVisibility(View.GONE);
                // start and end are epoch milliseconds; for device calendar rows they are the
                // instance times CalendarEventLoader copied in.
                startTime.setText(AppUtils.formatSmartDate(new Date(((CalendarEvent) data).start)));
                endTime.setText(AppUtils.formatSmartDate(new Date(((CalendarEvent) data).end)));
            }
            // minute_before is turned into a position in reminderPeriods, so the shown text is
            // always one of the fixed reminder choices.
            int remindIndex = ListItem.minuteIndex(((CalendarEvent) data).minute_before);
            remindView.setText(reminderPeriods[remindIndex]);
            int repeatIndex = ListItem.repeatIndex(((CalendarEvent) data).repeat);
            // Index 0 means no repeat, so the row is hidden instead of showing the first entry.
            if (repeatIndex > 0) {
                repeatLayout.setVisibility(View.VISIBLE);
                repeatView.setText(repeatOptions[repeatIndex]);
            } else {
                repeatLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(((CalendarEvent) data).loc_name)) {
                locationLayout.setVisibility(View.VISIBLE);
                locationView.setText(((CalendarEvent) data).loc_name);
            } else {
                locationLayout.setVisibility(View.GONE);
            }
            // A new UserListAdapter on every bind means a recycled holder never keeps the previous
            // event's participants.
            BaseListAdapter adapter = new UserListAdapter(null, 0);
            userList.setAdapter(adapter);
            ArrayList<UserInfo> userInfos = new ArrayList<>();
            // One avatar per uid in users, in list order; users must be non-null for this loop.
            for (String uid : ((CalendarEvent) data).users) {
                UserInfo ui = SessionManager.getUserInfo(uid);
                userInfos.add(ui);
            }
            // On this new, empty adapter, inserting at items.size() is the same as inserting at 0.
            adapter.insertAll(adapter.items.size(), userInfos);
            finishIndicator.setSelected(((CalendarEvent) data).checked);

            // The course type label appears only for type 1 events.
            if (((CalendarEvent) data).type == 1) {
                courseTypeView.setVisibility(View.VISIBLE);
            } else {
                courseTypeView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edit_cal: {
                    dispatchClick(1);
                    break;
                }
                case R.id.finish_indicator: {
                    ((CalendarEvent)item).checked = !((CalendarEvent)item).checked;
                    finishIndicator.setSelected(((CalendarEvent)item).checked);
                    dispatchClick(3);
                    break;
                }
                default: {
                    // Any other view that routes its click here reports action 1, the same as the
                    // edit button.
                    dispatchClick(1);
                }

            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no click follows it.
            dispatchClick(2);
            return true;
        }
    }
}
