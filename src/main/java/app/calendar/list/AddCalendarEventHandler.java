/*
 * Keeps the participant list of the add-calendar screen in step with group membership bus events:
 * code 411 removes a member, 410 adds one, and 401 reloads the whole list from IMManager. For 410
 * and 411, events about other groups are ignored by comparing the activity's group with
 * event.arg1.
 */
package app.calendar.list;

import app.data.GroupMember;
import app.data.UserInfo;
import app.event.BusEvent;
import app.event.EventListener;
import app.im.IMManager;
import app.im.session.SessionManager;
import app.recycler.BaseListAdapter;

import com.brivanix.kuaibao.calendar.add.AddCalendarActivity;

import java.util.List;

public class AddCalendarEventHandler extends EventListener {
    public final AddCalendarActivity activity;

    public AddCalendarEventHandler(AddCalendarActivity activity, boolean weak) {
        super(weak);
        this.activity = activity;
    }

    @Override
    public void onEvent(BusEvent event) {
        switch (event.what) {
            case 411: {
                if (activity.group.equals(event.arg1)) {
                    // A new UserInfo holding only the uid is passed to remove, so whether anything
                    // is removed depends on how the adapter matches items against it.
                    UserInfo userInfo = new UserInfo(((GroupMember) event.arg2).uid);
                    activity.userAdapter.remove(userInfo);
                }
                break;
            }
            case 410: {
                if (activity.group.equals(event.arg1)) {
                    GroupMember groupMember = (GroupMember) event.arg2;
                    UserInfo userInfo = SessionManager.getUserInfo(groupMember.uid);
                    activity.userAdapter.add2(userInfo);
                }
                break;
            }
            case 401: {
                BaseListAdapter adapter = activity.userAdapter;
                List<UserInfo> items = IMManager.getGroupMembers(activity.group);
                // Clearing before inserting at index 0 replaces the list wholesale, so repeated
                // 401 events never duplicate members.
                adapter.clear();
                adapter.insertAll(0, items);
                break;
            }
        }
    }
}
