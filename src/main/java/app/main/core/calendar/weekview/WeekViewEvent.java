package app.main.core.calendar.weekview;

import java.util.Calendar;

/**
 * One event as the week view draws it: an id, a name and its start and end.
 */
public class WeekViewEvent {
    public long id;
    public String name;
    public Calendar startTime;
    public Calendar endTime;

    public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
        this.id = id;
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
