/*
 * Finishes the add-calendar screen once the server returns the created CalendarEvent: dialog 1 is
 * dismissed, the event is broadcast as bus event 900 and the activity closes.
 */
package app.calendar.list;

import app.data.CalendarEvent;
import app.event.BusEvent;
import app.event.EventBus;
import d.c.a.http.AuthFailedObserver;
import app.util.sys.AppUtils;

import com.brivanix.kuaibao.calendar.add.AddCalendarActivity;

public class AddCalendarCreateCallback extends AuthFailedObserver {
    public final AddCalendarActivity activity;

    public AddCalendarCreateCallback(AddCalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int code, Object result) {
        CalendarEvent newEvent = (CalendarEvent) result;
        activity.dialogManager.dispose2(1);
        // CalendarEventLoader sets this same self_study_set flag when it finds a type 2 event, and
        // deleting a type 2 event clears it.
        if (activity.forHomework) {
            AppUtils.putBoolean(activity, "pref_app", "self_study_set", true);
        }
        BusEvent event = new BusEvent(900, newEvent);
        EventBus.instance.dispatch(event);
        activity.finish();
    }
}
