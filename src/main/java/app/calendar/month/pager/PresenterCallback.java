package app.calendar.month.pager;

import org.joda.time.LocalDate;

/**
 * Told by the month calendar's controller when the shown month changes (and once when the calendar
 * first shows), so the month's events can be loaded.
 */
public interface PresenterCallback {
    void onMonthChanged(LocalDate month);
}
