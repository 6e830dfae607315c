package app.group.ui;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.group.GroupCreateActivity;

import app.data.GroupInfo;
import app.data.GroupMember;
import app.data.UserInfo;
import app.event.BusEvent;
import app.event.EventBus;
import app.util.sys.AppUtils;
import d.c.a.http.AuthFailedObserver;

/**
 * Create-group reply: the new group, with the current user as its member, is announced with event
 * 402 and the screen closes; no group shows a toast and the screen stays for another try.
 */
public class CreateGroupCallback extends AuthFailedObserver {
    public final GroupCreateActivity activity;
    public final String name;

    public CreateGroupCallback(GroupCreateActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void onResult(int error, Object data) {
        GroupInfo result = (GroupInfo) data;
        activity.loaderManager.dispose2(0);
        if (result == null) {
            AppUtils.showToast(R.string.group_create_failed);
            return;
        }
        GroupInfo group = new GroupInfo(name, result.id);
        group.members.add(new GroupMember(UserInfo.currentUid, 1));
        EventBus.instance.dispatch(new BusEvent(402, group));
        activity.finish();
    }
}
