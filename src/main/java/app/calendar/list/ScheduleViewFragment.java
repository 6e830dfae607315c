/*
 * Shows loaded events on a WeekView in a day, three-day or week layout. onViewCreated wires the
 * fragment in as the view's click, long-press and data listener and sets the first visible day and
 * layout from the arguments. It then registers with the shared CalendarEventLoader and asks it to
 * load the selected date's events for the activity's group. Loaded CalendarEvents arrive in
 * onEventsLoaded, are converted to WeekViewEvents and handed back to the WeekView through
 * onMonthChange; event taps and long presses go on to CalendarListActivity.
 */
package app.calendar.list;

import android.graphics.RectF;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.calendar.add.CalendarListActivity;
import com.brivanix.kuaibao.calendar.weekview.WeekView;

import app.ui.base.BaseFragment;
import app.data.CalendarEvent;
import app.main.core.calendar.weekview.WeekViewEvent;
import app.main.core.calendar.weekview.loader.MonthChangeListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class ScheduleViewFragment extends BaseFragment implements WeekView.OnEventClickListener, MonthChangeListener, WeekView.EventLongPressListener, WeekView.EmptyViewLongPressListener, CalendarEventLoader.Listener {
    /**
     * Starts at 0, which matches no layout, so the first setViewType call with 1, 2 or 3 always
     * applies.
     */
    public int viewType = 0;
    public WeekView weekView;
    public LocalDate selectedDate;
    /**
     * Replaced as a whole by onEventsLoaded and returned for every month the WeekView asks for.
     */
    public List<? extends WeekViewEvent> events = new ArrayList<>();
    public CalendarListActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule_view, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Unregisters as the view goes, so the loader no longer calls into this fragment's
        // WeekView.
        CalendarEventLoader.getInstance().listeners.remove(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        weekView = view.findViewById(R.id.weekView);
        weekView.setOnEventClickListener(this);
        weekView.setMonthChangeListener(this);
        weekView.setEventLongPressListener(this);
        weekView.setEmptyViewLongPressListener(this);
        if (getArguments() != null) {
            selectedDate = (LocalDate) getArguments().getSerializable("date_time");
        }
        if (selectedDate != null) {
            // The begin day is midnight at the start of the selected date, converted to a Calendar
            // for the default locale.
            weekView.setBeginCalendar(new DateTime(selectedDate.getYear(), selectedDate.getMonthOfYear(), selectedDate.getDayOfMonth(), 0, 0, 0).toCalendar(Locale.getDefault()));
        }
        // false keeps full weekday names in the header.
        weekView.setDateTimeInterpreter(new CalendarDateInterpreter(this, false));

        if (getArguments() != null) {
            // A missing "type" argument means day view; with no arguments at all, setViewType is
            // not called and viewType stays 0.
            setViewType(getArguments().getInt("type", 1));
        }

        activity = (CalendarListActivity) getActivity();

        CalendarEventLoader loader = CalendarEventLoader.getInstance();
        // Registering before loadEvents lets results delivered to the listener list reach this
        // fragment; the check avoids a second entry.
        if (!loader.listeners.contains(this)) {
            loader.listeners.add(this);
        }
        // Loading needs both a date from the arguments and a group on the activity.
        if (selectedDate != null && activity.group != null) {
            loader.loadEvents(activity, selectedDate, activity.group.id, false);
        }
    }

    // 1: day view, 2: three-day view, 3: week view
    public void setViewType(int type) {
        // Each branch runs only when the type changes, so repeated calls with the same value leave
        // the view alone; values outside 1 to 3 are ignored.
        if (type == 1) {
            if (viewType != 1) {
                viewType = type;
                weekView.setNumberOfVisibleDays(1);

                // Lets change some dimensions to best fit the view.
                weekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
                // Text sizes are set in pixels: 12sp times the scaled density, truncated, so a
                // scaled density of 2 gives 24.
                weekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
            }
        } else if (type == 2) {
            if (viewType != 2) {
                viewType = type;
                weekView.setNumberOfVisibleDays(3);

                // Lets change some dimensions to best fit the view.
                weekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
                weekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
            }
        } else if (type == 3) {
            if (viewType != 3) {
                viewType = type;
                weekView.setNumberOfVisibleDays(7);

                // Lets change some dimensions to best fit the view.
                weekView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
                // With seven visible days, both sizes use 10sp instead of 12.
                weekView.setEventTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
            }
        }
    }

    @Override
    public List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        // Year and month are ignored; the whole loaded list is returned each time.
        return events;
    }

    @Override
    public void onEmptyViewLongPress(Calendar date) {
        // Only logs; a long press on empty space does nothing else.
        android.util.Log.d("ScheduleViewFragment", "on empty view longpress");
    }

    @Override
    public void onEventClick(WeekViewEvent weekViewEvent, RectF eventRect) {
        activity.clickEvent(weekViewEvent, eventRect);
    }

    @Override
    public void onEventLongPress(WeekViewEvent weekViewEvent, RectF eventRect) {
        activity.longPressEvent(weekViewEvent, eventRect);
    }

    /**
     * Loaded events become the week view's events.
     */
    @Override
    public void onEventsLoaded(int error, List<CalendarEvent> events) {
        // A fresh list is built and then swapped into events, so the WeekView reads either the old
        // list or the complete new one.
        List<WeekViewEvent> list = new ArrayList<>();
        for (CalendarEvent event : events) {
            Calendar start = Calendar.getInstance();
            // start and end are epoch milliseconds placed in Calendars of the default time zone.
            start.setTimeInMillis(event.start);
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(event.end);
            list.add(new WeekViewEvent(event.id, event.title, start, end));
        }
        this.events = list;
        // The WeekView is told to redraw only once the view has been set up.
        if (weekView != null) {
            weekView.notifyDatasetChanged();
        }
    }
}
