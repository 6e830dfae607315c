/*
 * Takes the list of ChildInfo records from the server and caches and stores each one. When a
 * record belongs to the activity's userId, it becomes the screen's childInfo and the form is
 * refilled. Slot 2 of the task runner is cleared first, and a null or empty list changes nothing.
 */
package app.memo;

import com.brivanix.kuaibao.user.MemoManagementActivity;

import java.util.List;

import d.c.a.http.AuthFailedObserver;
import app.im.session.SessionManager;
import app.data.ChildInfo;
import app.ui.base.DisposableHolder;
import core.chat.ChatHelper;

public class MemberListCallback extends AuthFailedObserver<List<ChildInfo>> {

    public final MemoManagementActivity activity;

    public MemberListCallback(MemoManagementActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onResult(int id, List<ChildInfo> infos) {
        DisposableHolder disposableHolder = activity.taskRunner;
        disposableHolder.dispose2(2);
        if (infos != null && infos.size() > 0) {
            for (ChildInfo info : infos) {
                SessionManager.nickCache.put(info.childId, info);
                ChatHelper.saveChildInfo(info);
                // Every match calls fillForm, so if one id appears twice, the last record is the
                // one shown.
                if (info.childId.equals(activity.userId)) {
                    activity.childInfo = info;
                    activity.fillForm();
                }
            }
        }
    }
}
