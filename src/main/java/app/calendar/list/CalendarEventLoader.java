/*
 * Loads one month of calendar events for a group by merging two sources: occurrences from the
 * device calendar provider for the group's calendar, then the list fetched from the server. The
 * merged list is cached in eventsByDate under the month's start time and passed, with the HTTP
 * code, to every registered Listener. One shared instance is reached through getInstance.
 * disposable holds the observer of the latest server request.
 */
package app.calendar.list;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import app.calendar.CalendarHelper;
import app.data.CalendarEvent;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import app.util.sys.AppUtils;
import core.chat.ChatHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

public class CalendarEventLoader {
    /**
     * Keyed by the month start in milliseconds from ChatHelper.startOfMonthMillis; each completed
     * load overwrites that month's entry.
     */
    public HashMap<Long, List<CalendarEvent>> eventsByDate = new HashMap<>();

    public interface Listener {
        void onEventsLoaded(int httpCode, List<CalendarEvent> eventList);
    }

    public static CalendarEventLoader instance;

    public static CalendarEventLoader getInstance() {
        if (instance == null) {
            instance = new CalendarEventLoader();
        }
        return instance;
    }

    /**
     * Every listener hears about every completed load, whatever month or group it was for.
     */
    public List<Listener> listeners = new ArrayList<>();
    public Disposable disposable;

    public void loadEvents(final Activity activity, LocalDate date, String groupId, boolean update) {
        final long startMillis = ChatHelper.startOfMonthMillis(date);
        final long endMillis = ChatHelper.endOfMonthMillis(date);

        String appName = CalendarHelper.appName;
        final List<CalendarEvent> events = new ArrayList<>();
        // The group's device calendar id limits the instance query through the selection
        // calendar_id=calId.
        final long calId = CalendarHelper.findCalendarId(activity, groupId);
        String[] proj = {
                CalendarContract.Instances.EVENT_ID,
                CalendarContract.Instances.BEGIN,
                CalendarContract.Instances.END
        };
        String selection = "calendar_id=" + calId;
        Cursor cur = null;
        ContentResolver cr = activity.getContentResolver();
        // Instances URIs take the range as two path segments, begin then end in milliseconds, so
        // this order yields every occurrence in the month, with repeating events expanded.
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, startMillis);
        ContentUris.appendId(builder, endMillis);

        try {
            cur = cr.query(builder.build(), proj, selection, null, null);
            if (null != cur && cur.getCount() > 0) {
                // eventId starts at 0 and event at null, so the first row always loads its event;
                // if loadEvent returns null, the next row retries even with the same id.
                long eventId = 0;
                CalendarEvent event = null;
                while (cur.moveToNext()) {
                    final long evId = cur.getLong(0);
                    long time1 = cur.getLong(1);
                    long time2 = cur.getLong(2);
                    // consecutive instances of one event reuse the event already loaded
                    if (evId != eventId || event == null) {
                        event = CalendarHelper.loadEvent(activity, groupId, calId, evId);
                        eventId = evId;
                    }
                    if (event != null) {
                        // Each occurrence gets its own copy, so setting one instance's begin and
                        // end never changes the shared base event.
                        CalendarEvent item = new CalendarEvent(event);
                        if (event.start == time1 || event.end == time2) {
                            continue;
                        }
                        item.start = time1;
                        item.end = time2;
                        events.add(item);
                    }
                }
            }
        } catch (Exception e) {
            // local calendar is optional; server events are still loaded
        } finally {
            if (null != cur) {
                cur.close();
            }
        }

        // The server request covers the same month range as the local query, so both sources
        // describe the same month.
        Observable call = ApiClient.applySchedulers(ApiClient.api.listCalendar(groupId, startMillis, endMillis, ""));
        AuthFailedObserver observer = new AuthFailedObserver() {
            @Override
            public void onResult(int code, Object result) {
                List<CalendarEvent> fetchedList = (List<CalendarEvent>) result;
                dispose();

                // A null server result still caches and delivers whatever the device calendar
                // produced.
                if (fetchedList != null) {
                    events.addAll(fetchedList);
                    // Any type 2 event in the server list sets self_study_set to true; this method
                    // never clears it.
                    boolean hasStudy = false;
                    for (CalendarEvent item : fetchedList) {
                        if (item.type == 2) {
                            hasStudy = true;
                            break;
                        }
                    }
                    if (hasStudy) {
                        AppUtils.putBoolean(activity, "pref_app", "self_study_set", true);
                    }
                }
                eventsByDate.put(startMillis, events);
                List<Listener> list = listeners;
                if (list != null && list.size() > 0) {
                    for (Listener listener : listeners) {
                        listener.onEventsLoaded(code, events);
                    }
                }
            }
        };
        call.subscribe(observer);
        // Only the observer of the latest call is kept here.
        disposable = observer;
    }

}
