/*
 * Receives the result of a group rename request from GroupListFragment and posts the returned
 * group as bus event 2016, or shows a network-error toast when the body is null.
 */
package app.group.ui;

import com.brivanix.kuaibao.R;

import app.event.BusEvent;
import app.event.EventBus;
import app.data.GroupInfo;
import d.c.a.http.AuthFailedObserver;
import app.util.sys.AppUtils;

public class GroupInfoCallback extends AuthFailedObserver {

    public GroupInfoCallback(GroupListFragment fragment) {
    }

    @Override
    public void onResult(int error, Object data) {
        GroupInfo result = (GroupInfo) data;
        if (result != null) {
            BusEvent event = new BusEvent(2016, result);
            EventBus.instance.dispatch(event);
        } else {
            AppUtils.showToast(R.string.network_error);
        }
    }
}
