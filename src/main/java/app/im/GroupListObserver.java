package app.im;

import app.data.GroupInfo;
import app.data.GroupsResponse;
import app.event.BusEvent;
import app.event.EventBus;
import app.im.session.SessionManager;
import core.chat.ChatHelper;
import io.reactivex.observers.DisposableObserver;

/**
 * My groups from the server into SessionManager.sessionList (flag 1), then event 401.
 */
public class GroupListObserver extends DisposableObserver<GroupsResponse> {
    public final ImDataManager store;

    public GroupListObserver(ImDataManager store) {
        this.store = store;
    }

    @Override
    public void onNext(GroupsResponse response) {
        if (response.groups != null) {
            for (GroupInfo group : response.groups) {
                int index = SessionManager.sessionList.indexOf(group);
                if (index == -1)
                    SessionManager.sessionList.add(group);
                else
                    SessionManager.sessionList.set(index, group);
                ChatHelper.saveGroup(group);
                store.onGroupAdded(group);
            }
        }
        store.loadedFlags |= 1;
        EventBus.instance.dispatch(new BusEvent(401));
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
