/*
 * Updates the calendar fragment when a date is picked: the date is stored on the fragment and on
 * its list activity, and the fragment's adapter is then filled with that day's events or emptied.
 */
package app.calendar.list;

import android.text.TextUtils;

import com.brivanix.kuaibao.calendar.add.CalendarListActivity;
import com.brivanix.kuaibao.calendar.view.CollapseCalendarView;

import org.joda.time.LocalDate;

public class CalendarDateSelectListener implements CollapseCalendarView.OnDateSelectedListener {
    public final CalendarFragment fragment;

    public CalendarDateSelectListener(CalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateSelected(LocalDate date) {
        fragment.selectedDate = date;
        CalendarListActivity activity = fragment.listActivity;
        if (activity != null) {
            activity.selectedDate = date;
            String title = "";
            if (!TextUtils.isEmpty(title)) {
                activity.dateView.setText(title);
            }
        }
        // eventsByDay is keyed by day of month alone, for example 15 for any 15th, and a day with
        // no entry shows an empty list.
        if (fragment.eventsByDay.containsKey(fragment.selectedDate.getDayOfMonth())) {
            fragment.adapter.replaceAll(fragment.eventsByDay.get(fragment.selectedDate.getDayOfMonth()));
        } else {
            fragment.adapter.clear();
        }

    }
}
