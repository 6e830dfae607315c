/*
 * Shows a collapsible month calendar above a list of the selected day's events. onViewCreated
 * builds a month-mode CalendarController, wires it into the calendar view and registers the
 * fragment with the shared CalendarEventLoader, which later calls onEventsLoaded. That callback
 * groups the month's events by day, fills the adapter for selectedDate and marks event days on the
 * calendar through a date string. Item clicks from the adapter open the editor, show a menu or
 * send an update to the server, and onDestroy unregisters from the loader and disposes pending
 * requests.
 */
package app.calendar.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.calendar.add.AddCalendarActivity;
import com.brivanix.kuaibao.calendar.add.CalendarListActivity;
import com.brivanix.kuaibao.calendar.view.CollapseCalendarView;

import app.ui.base.BaseFragment;
import app.ui.base.DisposableHolder;
import app.permission.PermitManager;
import app.menu.MenuDialogs;
import app.im.session.SessionManager;
import app.util.sys.AppUtils;
import app.recycler.ItemClickListener;
import app.data.GroupInfo;
import app.data.CalendarEvent;
import app.main.core.calendar.controller.CalendarController;
import d.c.a.http.ApiClient;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.joda.time.LocalDate;

public class CalendarFragment extends BaseFragment implements ItemClickListener, CalendarEventLoader.Listener {
    public CollapseCalendarView calendarView;
    public RecyclerView eventList;
    public CalendarEventAdapter adapter;
    /**
     * Day whose events the list shows and whose month filters onEventsLoaded; it starts as today.
     */
    public LocalDate selectedDate;

    public GroupInfo group;
    public CalendarController calendarController;
    /**
     * Events of the selected month keyed by day of month (1 to 31), rebuilt on each successful
     * load.
     */
    public HashMap<Integer, List<CalendarEvent>> eventsByDay = new HashMap<>();
    /**
     * Two slots of cancellable subscriptions; slot 0 holds the latest delete request, and all of
     * them are disposed in onDestroy.
     */
    public final DisposableHolder disposables = new DisposableHolder(2);
    public CalendarListActivity listActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calendar, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader is a singleton that keeps its listeners in a list, so a fragment left
        // registered would go on receiving callbacks after destruction.
        CalendarEventLoader.getInstance().listeners.remove(this);
        disposables.disposeAll();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        calendarView = view.findViewById(R.id.calendar_view);
        eventList = view.findViewById(R.id.event_list);
        view.findViewById(R.id.fab_add_calendar).setOnClickListener(this);
        eventList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        listActivity = (CalendarListActivity) getActivity();
        if (getArguments() != null) {
            group = SessionManager.findSession(getArguments().getString("group_id"));
        }

        selectedDate = LocalDate.now();
        // Starts on today in month mode, with the allowed range running from today's day and month
        // in year 100 up to 60 years ahead.
        calendarController = new CalendarController(LocalDate.now(), CalendarController.Mode.MONTH, LocalDate.now().withYear(100), LocalDate.now().plusYears(60));
        calendarController.listener = new CalendarPageListener(this);
        calendarView.controller = calendarController;
        // an already attached listener gets the controller's current date
        CollapseCalendarView.OnDateSelectListener dateSelectListener = calendarView.dateSelectListener;
        if (dateSelectListener != null) {
            dateSelectListener.onDateSelected(calendarController.selectedDate);
        }
        calendarView.refresh();
        calendarView.setDateSelectListener(new CalendarDateSelectListener(this));

        adapter = new CalendarEventAdapter(this, listActivity);
        eventList.setAdapter(adapter);
        CalendarEventLoader loader = CalendarEventLoader.getInstance();
        // The contains check keeps one entry per fragment when the view is created again while the
        // singleton still holds it.
        if (!loader.listeners.contains(this)) {
            loader.listeners.add(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab_add_calendar) {
            Intent addIntent = new Intent(getActivity(), AddCalendarActivity.class);
            addIntent.putExtra("group_id", group.id);
            if (selectedDate != null) {
                // LocalDate travels as a Serializable extra under "date_time"; without a selection
                // the editor gets only the group id.
                addIntent.putExtra("date_time", selectedDate);
            }
            startActivity(addIntent);
        }
    }

    @Override
    public void onItemClick(int action, int position, Object item) {
        CalendarEvent event = (CalendarEvent) item;
        // Action 1 opens the editor with the event, 2 shows the item menu and 3 sends the event to
        // the server; other codes do nothing.
        if (action == 1) {
            if (event == null) {
                return;
            }
            // The editor starts only when PermitManager.requestCalendar reports true.
            if (PermitManager.requestCalendar(getActivity())) {
                Intent addIntent = new Intent(getActivity(), AddCalendarActivity.class);
                addIntent.putExtra("group_id", group.id);
                addIntent.putExtra("data", event);
                startActivity(addIntent);
            }
        } else if (action == 2) {
            editEvent(event);
        } else if (action == 3) {
            deleteEvent(event);
        }
    }

    public final void editEvent(CalendarEvent event) {
        MenuDialogs.show(getActivity(), MenuDialogs.deleteItems, new CalendarItemActionListener(this, event));
    }

    public final void deleteEvent(CalendarEvent event) {
        // The event goes to updateCalendar under its id and the outcome goes to
        // CalendarRefreshCallback; storing the callback in slot 0 lets onDestroy cancel a request
        // still in flight.
        Observable call = ApiClient.applySchedulers(ApiClient.api.updateCalendar(event.id, event));
        CalendarRefreshCallback callback = new CalendarRefreshCallback(this);
        call.subscribe(callback);
        disposables.set(0, callback);
    }

    @Override
    public void onEventsLoaded(int error, List<CalendarEvent> events) {
        // Error code 0 with a list means success; anything else only shows a load-failed toast and
        // leaves the old grouping in place.
        if (error == 0 && events != null) {
            eventsByDay.clear();
            for (CalendarEvent event : events) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(event.start));
                // Calendar.MONTH counts from 0 while Joda months count from 1, hence the minus
                // one: a March start gives 2, and selected month 3 minus 1 also gives 2.
                if (calendar.get(Calendar.MONTH) == selectedDate.getMonthOfYear() - 1) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date(event.start));
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    if (!eventsByDay.containsKey(day)) {
                        eventsByDay.put(day, new ArrayList<CalendarEvent>());
                    }
                    eventsByDay.get(day).add(event);
                }
            }

            // The list shows the selected day's events, or is emptied when that day has none.
            if (eventsByDay.containsKey(selectedDate.getDayOfMonth())) {
                adapter.replaceAll(eventsByDay.get(selectedDate.getDayOfMonth()));
            } else {
                adapter.clear();
            }
            // Clearing and refreshing first removes the marks from the previous load, so a month
            // with no events ends with no marked days.
            calendarView.selectedDates = "";
            calendarView.refresh();

            if (eventsByDay.size() > 0) {
                StringBuilder dates = new StringBuilder();
                Iterator<Integer> iterator = eventsByDay.keySet().iterator();
                // Month and day are padded to two digits, so March with day 5 adds year-03-05 and
                // a comma; entries follow HashMap key order and the string keeps a trailing comma.
                String m = selectedDate.getMonthOfYear() < 10 ? "0" + selectedDate.getMonthOfYear() : String.valueOf(selectedDate.getMonthOfYear());
                while (iterator.hasNext()) {
                    int day = iterator.next();
                    String mday = day < 10 ? "0" + day : String.valueOf(day);
                    dates.append(selectedDate.getYear()).append("-").append(m).append("-").append(mday).append(",");
                }
                calendarView.selectedDates = dates.toString();
                calendarView.refresh();
            }
        } else {
            AppUtils.showToast(R.string.load_failed);
        }
    }
}
