/*
 * Supplies the week view's header labels: a weekday name looked up through ChatHelper with the
 * fragment's activity, upper-cased and cut to its first letter when the flag is set, and an hour
 * label.
 */
package app.calendar.list;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import core.chat.ChatHelper;
import app.main.core.calendar.weekview.DateTimeInterpreter;
import util.text.IntentUtils;

public class CalendarDateInterpreter implements DateTimeInterpreter {
    // when true, only the first letter of the weekday name is shown
    public final boolean use24HourFormat;
    public final ScheduleViewFragment fragment;

    public CalendarDateInterpreter(ScheduleViewFragment scheduleViewFragment, boolean use24HourFormat) {
        fragment = scheduleViewFragment;
        this.use24HourFormat = use24HourFormat;
    }

    @Override
    public String formatWeekday(Calendar date) {
        String weekday = ChatHelper.weekdayName(date.get(Calendar.DAY_OF_WEEK), fragment.getActivity());
        new SimpleDateFormat(" M/d", Locale.getDefault());
        if (use24HourFormat) return String.valueOf(weekday.charAt(0)).toUpperCase();
        return weekday.toUpperCase();
    }

    @Override
    public String formatHour(int hour) {
        // Hours 0 to 9 get a "0" prefix passed alongside the number, hours 10 and up get an empty
        // one, and ":00" is joined after the result.
        return  IntentUtils.concat(IntentUtils.prefixedInt(hour < 10 ? "0" : "", hour), ":00");
    }
}
