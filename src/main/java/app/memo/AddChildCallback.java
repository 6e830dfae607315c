/*
 * Handles the reply to the dossier update sent from AddMemoFragment. It clears that request's slot
 * 0, then caches and stores a returned ChildInfo and announces its child id with bus event 310.
 * The dialog closes whether or not a result came back.
 */
package app.memo;

import app.event.BusEvent;
import app.event.EventBus;
import d.c.a.http.AuthFailedObserver;
import app.im.session.SessionManager;
import app.data.ChildInfo;
import core.chat.ChatHelper;

public class AddChildCallback extends AuthFailedObserver<ChildInfo> {

    public final AddMemoFragment fragment;

    public AddChildCallback(AddMemoFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onResult(int id, ChildInfo info) {
        fragment.taskQueue.dispose2(0);
        if (info != null) {
            SessionManager.nickCache.put(info.childId, info);
            ChatHelper.saveChildInfo(info);
            EventBus.instance.dispatch(new BusEvent(310, info.childId));
        }
        fragment.dismiss();
    }
}
