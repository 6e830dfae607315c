package app.memo;

import com.brivanix.kuaibao.user.OtherInfoActivity;

import app.event.BusEvent;
import app.event.EventBus;
import d.c.a.http.AuthFailedObserver;
import app.im.session.SessionManager;
import app.data.GroupInfo;
import app.data.GroupMember;
import retrofit2.Response;
import io.reactivex.subjects.Subject;

/**
 * After the member is removed, broadcasts that and the member leaving the group.
 */
public class OtherInfoDeleteCallback extends AuthFailedObserver<Response> {

    public final OtherInfoActivity activity;

    public OtherInfoDeleteCallback(OtherInfoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onResult(int id, Response response) {
        // Slot 1 is released on every outcome.
        activity.taskQueue.dispose2(1);
        if (id == 0) {
            EventBus eventChannel = EventBus.instance;
            eventChannel.dispatch(new BusEvent(2021, activity.userId));
            // Event 2012 is sent only while the group session is still known locally.
            GroupInfo groupInfo = SessionManager.findSession(activity.groupId);
            if (groupInfo != null) {
                eventChannel.dispatch(new BusEvent(2012, groupInfo,
                        new GroupMember(activity.userId, 9)));
            }
        }
    }
}
