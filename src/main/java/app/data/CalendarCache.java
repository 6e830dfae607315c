/*
 * Holds two final string-keyed maps, one of string lists and one of CalendarEvent values.
 */
package app.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarCache {

    public final Map<String, List<String>> users = new HashMap<>();
    public final Map<String, CalendarEvent> calendars = new HashMap<>();
}
