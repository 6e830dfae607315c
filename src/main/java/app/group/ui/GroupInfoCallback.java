package app.group.ui;

import com.brivanix.kuaibao.R;

import app.client.core.event.BusEvent;
import app.client.core.event.EventBus;
import app.client.core.model.GroupInfo;
import d.c.a.http.AuthFailedObserver;
import app.client.core.util.common.tools.AppUtils;

/**
 * Rename reply: on success posts event 2016 with the returned group, otherwise shows a network
 * error.
 */
public class GroupInfoCallback extends AuthFailedObserver {

    public GroupInfoCallback(GroupListFragment fragment) {
    }

    @Override
    public void onResult(int error, Object data) {
        GroupInfo result = (GroupInfo) data;
        if (result != null) {
            BusEvent event = new BusEvent(2016, result);
            EventBus.instance.post(event);
        } else {
            AppUtils.showToastRes(R.string.network_error);
        }
    }
}
