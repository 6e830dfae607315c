package app.main.core.calendar.controller;

import app.calendar.month.pager.PresenterCallback;

import org.joda.time.LocalDate;

/**
 * State of the month calendar: the selected day, the month shown and the range it may move in.
 * Moving to another month tells the listener.
 */
public class CalendarController {

    public enum Mode {MONTH, WEEK}

    public LocalDate selectedDate;
    public LocalDate month;
    public final Mode mode;
    public final LocalDate minDate;
    public final LocalDate maxDate;
    public PresenterCallback listener;

    public CalendarController(LocalDate selected, Mode mode, LocalDate minDate, LocalDate maxDate) {
        this.selectedDate = selected;
        this.month = selected.withDayOfMonth(1);
        this.mode = mode;
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    /** Selects a day within the range; a day of another month shows that month. */
    public boolean select(LocalDate date) {
        if (date.isBefore(minDate) || date.isAfter(maxDate)) {
            return false;
        }
        selectedDate = date;
        showMonth(date.withDayOfMonth(1));
        return true;
    }

    /** Shows the month that starts on first (when it is in range), telling the listener. */
    public void showMonth(LocalDate first) {
        if (first.plusMonths(1).isBefore(minDate.withDayOfMonth(1).plusMonths(1)) || first.isAfter(maxDate)) {
            return;
        }
        boolean changed = !first.equals(month);
        month = first;
        if (changed && listener != null) {
            listener.onMonthChanged(month);
        }
    }
}
