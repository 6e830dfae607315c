package app.main.core.calendar.weekview.loader;

import app.main.core.calendar.weekview.WeekViewEvent;

import java.util.List;

/**
 * Gives the week view the events of a month (month 1-12).
 */
public interface MonthChangeListener {
    List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth);
}
