package app.memo;

import com.brivanix.kuaibao.user.MyInfoActivity;

import app.event.BusEvent;
import app.event.EventBus;
import d.c.a.http.AuthFailedObserver;
import k.a0;

/**
 * After leaving, notifies the group with event 2011 and closes the screen only on success.
 */
public class MyInfoDeleteCallback extends AuthFailedObserver<a0> {

    public final MyInfoActivity activity;

    public MyInfoDeleteCallback(MyInfoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onResult(int id, a0 response) {
        // Slot 1 is released on every outcome.
        activity.taskQueue.dispose2(1);
        if (id == 0) {
            EventBus.channel.f(new BusEvent(2011, activity.group));
            activity.finish();
        }
    }
}
