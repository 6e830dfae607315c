/*
 * Handles the reply to a leave-group request from GroupMemberFragment by releasing the fragment's
 * slot 3. Only when error is 0 does it post bus event 2011 with the fragment's group; any other
 * error posts nothing.
 */
package app.group.ui;

import retrofit2.Response;

import app.event.BusEvent;
import app.event.EventBus;
import d.c.a.http.AuthFailedObserver;

public class LeaveCallback extends AuthFailedObserver {
    public final GroupMemberFragment controller;

    public LeaveCallback(GroupMemberFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(int error, Object data) {
        Response result = (Response) data;
        controller.loader.dispose2(3);
        if (error == 0) {
            BusEvent event = new BusEvent(2011, controller.group);
            EventBus.instance.dispatch(event);
        }
    }
}
