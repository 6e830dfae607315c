/*
 * Serializable calendar entry with timing, reminder, repeat, location and attendee fields;
 * equality uses only a nonzero id.
 */
package app.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CalendarEvent implements Serializable {

    public long id;

    public String title;
    public String content;

    public long start;
    public long end;
    public boolean all_day;

    public boolean remind;
    public int minute_before;
    /**
     * "N" matches index 0 of ListItem.repeatCodes, which is also the index repeatIndex returns for
     * unknown codes.
     */
    public String repeat = "N";

    public String group_id;
    public String loc;
    public String loc_name;
    public List<String> users = new ArrayList<>();
    public List<String> students = new ArrayList<>();

    public int type = 0;
    public long finish;
    public boolean checked;

    public CalendarEvent() {
    }

    /**
     * Copies the listed fields but shares the users and students lists with the source, so adding
     * to one shows in both; start, end and finish stay 0.
     */
    public CalendarEvent(CalendarEvent event) {
        id = event.id;
        title = event.title;
        content = event.content;
        all_day = event.all_day;

        group_id = event.group_id;
        checked = event.checked;
        users = event.users;
        students = event.students;
        minute_before = event.minute_before;
        remind = event.remind;
        repeat = event.repeat;
        loc = event.loc;
        loc_name = event.loc_name;
        type = event.type;
    }

    @Override
    public boolean equals(Object o) {
        // An event with id 0 equals only itself.
        return o == this || (id != 0 && (o instanceof CalendarEvent) && ((CalendarEvent) o).id == id);
    }
}
