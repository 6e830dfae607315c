/*
 * Implements PresenterCallback for the CalendarFragment it serves: a month shown loads its events.
 */
package app.calendar.list;

import app.calendar.month.pager.PresenterCallback;

import org.joda.time.LocalDate;

public class CalendarPageListener implements PresenterCallback {
    public final CalendarFragment fragment;

    public CalendarPageListener(CalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMonthChanged(LocalDate month) {
        if (fragment.group != null) {
            CalendarEventLoader.getInstance().loadEvents(fragment.getActivity(), month, fragment.group.id, true);
        }
    }
}
