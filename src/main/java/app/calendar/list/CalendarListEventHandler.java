/*
 * Reacts to bus events on the calendar list screen. Codes 900, 901 and 902, posted by the create,
 * save and delete callbacks, reload the selected month through the shared CalendarEventLoader.
 * Code 409 updates the shown group name when that group's info changes.
 */
package app.calendar.list;

import android.widget.TextView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.calendar.add.CalendarListActivity;

import app.data.GroupInfo;
import app.event.BusEvent;
import app.event.EventListener;

public class CalendarListEventHandler extends EventListener {
    public final CalendarListActivity activity;

    public CalendarListEventHandler(CalendarListActivity activity, boolean weak) {
        super(weak);
        this.activity = activity;
    }

    @Override
    public void onEvent(BusEvent event) {
        if (event != null) {
            switch (event.what) {
                case 900:
                case 901:
                case 902: {
                    CalendarEventLoader loader = CalendarEventLoader.getInstance();
                    // The reloaded events reach the screen through the loader's listeners, not
                    // through a return value.
                    if (activity.group != null) {
                        loader.loadEvents(activity, activity.selectedDate, activity.group.id, true);
                    }
                    break;
                }
                case 409: {
                    // equals is called on activity.group with event.arg1; the same arg1 is then
                    // read as the GroupInfo that carries the new name.
                    if (activity.group != null && activity.group.equals(event.arg1)) {
                        GroupInfo groupInfo = ((GroupInfo) event.arg1);
                        activity.group.name = groupInfo.name;
                        TextView groupNameView = (TextView) activity.findViewById(R.id.calendar_group_name);
                        groupNameView.setText(groupInfo.name);
                    }
                    break;
                }
            }
        }

    }
}
