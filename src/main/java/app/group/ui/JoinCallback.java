/*
 * Handles the join reply for GroupJoinActivity2. It releases the activity's pending request in
 * slot 0 and shows an invalid-code toast for a null body. Otherwise it announces a group not yet
 * in SessionManager as bus event 2010, or names an already-known one in a toast, and then closes
 * the activity. A body with an empty id leaves the activity open.
 */
package app.group.ui;

import android.text.TextUtils;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.group.GroupJoinActivity2;

import app.event.BusEvent;
import app.event.EventBus;
import app.im.session.SessionManager;
import app.data.GroupInfo;
import d.c.a.http.AuthFailedObserver;
import app.util.sys.AppUtils;

public class JoinCallback extends AuthFailedObserver {
    public final GroupJoinActivity2 activity;

    public JoinCallback(GroupJoinActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int error, Object data) {
        GroupInfo result = (GroupInfo) data;
        activity.loaderManager.dispose2(0);
        if (result == null) {
            AppUtils.showToast(R.string.tips_invite_code_incorrect);
        } else if (!TextUtils.isEmpty(result.id)) {
            if (SessionManager.findSession(result.id) == null) {
                BusEvent event = new BusEvent(2010, result);
                EventBus.instance.dispatch(event);
            } else {
                String text = activity.getResources().getString(R.string.tips_role_exist, result.name);
                // 0 is the value of Toast.LENGTH_SHORT.
                AppUtils.showToast(text, 0);
            }
            activity.finish();
        }
    }
}
