/*
 * Ends a delete request held in slot 1 of the activity's task queue. On id 0 it announces the
 * activity's group with bus event 2011 and closes the screen; on failure the screen stays open.
 */
package app.memo;

import com.brivanix.kuaibao.user.MyInfoActivity;

import app.event.BusEvent;
import app.event.EventBus;
import d.c.a.http.AuthFailedObserver;
import retrofit2.Response;

public class MyInfoDeleteCallback extends AuthFailedObserver<Response> {

    public final MyInfoActivity activity;

    public MyInfoDeleteCallback(MyInfoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onResult(int id, Response response) {
        activity.taskQueue.dispose2(1);
        if (id == 0) {
            EventBus.instance.dispatch(new BusEvent(2011, activity.group));
            activity.finish();
        }
    }
}
