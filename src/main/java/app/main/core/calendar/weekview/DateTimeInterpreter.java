package app.main.core.calendar.weekview;

import java.util.Calendar;

/**
 * Labels of the week view: the day headers and the hour column.
 */
public interface DateTimeInterpreter {
    String formatWeekday(Calendar date);

    String formatHour(int hour);
}
