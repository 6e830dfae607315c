/*
 * On a successful server response from the add-calendar screen, it closes dialog 1, broadcasts bus
 * event 901 with activity.schedule, and finishes the activity.
 */
package app.calendar.list;

import app.event.BusEvent;
import app.event.EventBus;
import d.c.a.http.AuthFailedObserver;

import com.brivanix.kuaibao.calendar.add.AddCalendarActivity;

import retrofit2.Response;

public class AddCalendarSuccessCallback extends AuthFailedObserver {
    public final AddCalendarActivity activity;

    public AddCalendarSuccessCallback(AddCalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int code, Object result) {
        Response responseBody = ((Response) result);
        activity.dialogManager.dispose2(1);
        // CalendarListEventHandler answers 901 by reloading the month's events.
        BusEvent event = new BusEvent(901, activity.schedule);
        EventBus.instance.dispatch(event);
        activity.finish();
    }
}
