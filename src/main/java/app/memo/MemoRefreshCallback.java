package app.memo;

import com.brivanix.kuaibao.user.MemoManagementActivity;

import app.event.BusEvent;
import app.event.EventBus;
import d.c.a.http.AuthFailedObserver;
import app.im.session.SessionManager;
import app.data.GroupInfo;
import app.data.GroupMember;
import retrofit2.Response;
import io.reactivex.subjects.Subject;

/**
 * After the member is removed, tells listeners about the removal and, when the screen was opened
 * from a group, about the member leaving that group; then closes the screen.
 */
public class MemoRefreshCallback extends AuthFailedObserver<Response> {

    public final MemoManagementActivity activity;

    public MemoRefreshCallback(MemoManagementActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onResult(int id, Response result) {
        // Slot 0 holds this request and is released on any result.
        activity.taskRunner.dispose2(0);
        if (id == 0) {
            EventBus eventChannel = EventBus.instance;
            eventChannel.dispatch(new BusEvent(2021, activity.userId));
            String groupId = activity.getIntent().getStringExtra("group_id");
            if (groupId != null) {
                GroupInfo groupInfo = SessionManager.findSession(groupId);
                if (groupInfo != null) {
                    // A member built with the user id and code 9 represents the departing member
                    // in event 2012.
                    eventChannel.dispatch(new BusEvent(2012,
                            groupInfo,
                            new GroupMember(activity.userId, 9)));
                }
            }
        }
        activity.finish();
    }
}
