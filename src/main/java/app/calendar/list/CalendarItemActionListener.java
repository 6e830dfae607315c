/*
 * Handles the choice made in a menu for one calendar event. When the choice is the first entry of
 * MenuDialogs.deleteItems, it asks the server to delete the event. On success it removes the
 * device calendar copy, clears self_study_set for type 2 events, and posts bus event 902 so the
 * list reloads.
 */
package app.calendar.list;

import app.calendar.CalendarHelper;
import app.data.CalendarEvent;
import app.event.BusEvent;
import app.event.EventBus;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import app.menu.MenuDialogs;
import app.recycler.ItemClickListener;
import app.ui.base.DisposableHolder;
import app.util.sys.AppUtils;
import retrofit2.Response;
import io.reactivex.Observable;

public class CalendarItemActionListener implements ItemClickListener {

    public final CalendarFragment fragment;
    public final CalendarEvent calendar;

    public CalendarItemActionListener(CalendarFragment fragment, CalendarEvent calendar) {
        this.fragment = fragment;
        this.calendar = calendar;
    }

    @Override
    public void onItemClick(int action, int position, Object data) {
        // The comparison is by reference, so data must be the very object from deleteItems; any
        // other menu choice does nothing.
        if (data == MenuDialogs.deleteItems[0]) {
            DisposableHolder holder = fragment.disposables;
            Observable call = ApiClient.applySchedulers(ApiClient.api.deleteCalendar(calendar.id));
            AuthFailedObserver observer = new AuthFailedObserver() {
                @Override
                public void onResult(int code, Object result) {
                    Response ret = ((Response) result);
                    fragment.disposables.dispose2(1);
                    // The device calendar copy is removed only after the server confirms the
                    // delete.
                    CalendarHelper.deleteEvent(fragment.getActivity(), fragment.group.id, calendar.id);
                    if (calendar.type == 2) {
                        AppUtils.putBoolean(fragment.getActivity(), "pref_app", "self_study_set", false);
                    }
                    BusEvent busEvent = new BusEvent(902, Long.valueOf(calendar.id));
                    EventBus.instance.dispatch(busEvent);
                }
            };
            call.subscribe(observer);
            // The observer is kept in slot 1 of the fragment's DisposableHolder, the same slot its
            // onResult disposes.
            holder.set(1, observer);
        }
    }

}
