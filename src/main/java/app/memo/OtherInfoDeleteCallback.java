/*
 * Handles the server reply to ending care of a user, working only from the ids and task holder
 * passed in rather than from an activity. On id 0 it sends bus event 2021 with the user id. If the
 * group is also found in the session cache, it sends event 2012 with the group and a GroupMember
 * for that user with 9 as its second value. A failure sends nothing.
 */
package app.memo;

import app.ui.base.DisposableHolder;
import app.event.BusEvent;
import app.event.EventBus;
import d.c.a.http.AuthFailedObserver;
import app.im.session.SessionManager;
import app.data.GroupInfo;
import app.data.GroupMember;
import retrofit2.Response;
import io.reactivex.subjects.Subject;

public class OtherInfoDeleteCallback extends AuthFailedObserver<Response> {

    public final DisposableHolder taskQueue;
    public final String userId;
    public final String groupId;

    /** The care of userId ends; taskQueue's slot 1 holds the request, groupId is the group the member leaves. */
    public OtherInfoDeleteCallback(DisposableHolder taskQueue, String userId, String groupId) {
        super();
        this.taskQueue = taskQueue;
        this.userId = userId;
        this.groupId = groupId;
    }

    @Override
    public void onResult(int id, Response response) {
        taskQueue.dispose2(1);
        if (id == 0) {
            EventBus eventChannel = EventBus.instance;
            eventChannel.dispatch(new BusEvent(2021, userId));
            GroupInfo groupInfo = SessionManager.findSession(groupId);
            if (groupInfo != null) {
                eventChannel.dispatch(new BusEvent(2012, groupInfo,
                        new GroupMember(userId, 9)));
            }
        }
    }
}
