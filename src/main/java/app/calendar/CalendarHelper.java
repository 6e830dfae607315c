/*
 * Mirrors the app's CalendarEvent records into the Android calendar provider, with one local
 * calendar per group found through its account name. saveEvent gets or creates the group's
 * calendar with findCalendarId, then uses findEventId to find the provider row whose UID_2445
 * holds the app's event id. It inserts or updates that row with columns built by fillEventValues,
 * then writes reminder and attendee rows. loadEvent reads a provider row back into a
 * CalendarEvent, turning RRULE into a one-letter repeat code through toRepeatCode, and deleteEvent
 * resolves the same calendar and uid pair before deleting. The lookups return -1, 0, null or an
 * empty list when nothing matches or the query fails, and checkCalendarPermission reports whether
 * read and write calendar access are both granted, asking for them if not.
 */
package app.calendar;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brivanix.kuaibao.R;

import util.text.IntentUtils;
import app.dialog.NoticeDialog;
import app.data.CalendarEvent;
import app.util.sys.AppUtils;
import app.support.ActivityTracker;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarHelper {
    /**
     * Resolved once when the class is first loaded, so ActivityTracker.instance.appContext must
     * already be set by then; it prefixes the name of each group calendar.
     */
    public static final String appName = ActivityTracker.instance.appContext.getString(R.string.app_name);
    public static Uri calendarsUri = CalendarContract.Calendars.CONTENT_URI;
    public static Uri eventsUri = CalendarContract.Events.CONTENT_URI;
    public static Uri remindersUri = CalendarContract.Reminders.CONTENT_URI;
    public static Uri attendeesUri = CalendarContract.Attendees.CONTENT_URI;

    /**
     * eventId is the app's own id, as stored in UID_2445, not the provider row id. It is mapped to
     * a row id first, and the method returns quietly when the calendar or event is absent or the
     * delete throws.
     */
    public static void deleteEvent(Context context, String groupId, long eventId) {
        long calId = findCalendarId(context, groupId);
        if (calId < 0) {
            return;
        }
        long newEventId = findEventId(context, calId, eventId);
        if (newEventId < 0) {
            return;
        }
        final Uri uri = ContentUris.withAppendedId(eventsUri, newEventId);
        try {
            context.getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike deleteEvent, originEventId here is the provider's _ID, matched together with calId. A
     * null projection returns every column, the last matching row wins, and null comes back when
     * no row matches or any read throws.
     */
    public static CalendarEvent loadEvent(Context context, String mGroupId, long calId, long originEventId) {
        final String[] projection = null;
        final String selection = "((" + CalendarContract.Events._ID + " =? ) AND "
                + "(" + CalendarContract.Events.CALENDAR_ID + " =?))";
        final String[] selectionArgs = {String.valueOf(originEventId), String.valueOf(calId)};
        final String orderBy = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(eventsUri, projection, selection, selectionArgs, orderBy);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToLast();
                CalendarEvent mode = new CalendarEvent();
                mode.group_id = mGroupId;
                int titleIdx = cursor.getColumnIndex(CalendarContract.Events.TITLE);
                mode.title = cursor.getString(titleIdx);
                int contentIdx = cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION);
                mode.content = cursor.getString(contentIdx);
                int addressIdx = cursor.getColumnIndex(CalendarContract.Events.EVENT_LOCATION);
                mode.loc_name = cursor.getString(addressIdx);
                int startIdx = cursor.getColumnIndex(CalendarContract.Events.DTSTART);
                mode.start = cursor.getLong(startIdx);
                int endIdx = cursor.getColumnIndex(CalendarContract.Events.DTEND);
                mode.end = cursor.getLong(endIdx);
                int alldayIdx = cursor.getColumnIndex(CalendarContract.Events.ALL_DAY);
                // Only a stored value of exactly 1 counts as all-day.
                mode.all_day = cursor.getInt(alldayIdx) == 1;

                int custom = cursor.getColumnIndex(CalendarContract.Events.CUSTOM_APP_PACKAGE);
                // A non-empty CUSTOM_APP_PACKAGE maps back to type 1, the reverse of
                // fillEventValues, which writes the package name only for type 1 events.
                mode.type = TextUtils.isEmpty(cursor.getString(custom)) ? 0 : 1;
                int rruleIdx = cursor.getColumnIndex(CalendarContract.Events.RRULE);
                int durationIdx = cursor.getColumnIndex(CalendarContract.Events.DURATION);
                int rdateIdx = cursor.getColumnIndex(CalendarContract.Events.RDATE);
                cursor.getString(rruleIdx);
                cursor.getString(durationIdx);
                cursor.getString(rdateIdx);
                // Only RRULE decides the repeat code; the values read on the three lines above are
                // not kept.
                mode.repeat = toRepeatCode(cursor.getString(rruleIdx));

                int alarmIdx = cursor.getColumnIndex(CalendarContract.Events.HAS_ALARM);
                mode.remind = cursor.getInt(alarmIdx) == 1;

                int statusIdx = cursor.getColumnIndex(CalendarContract.Events.STATUS);
                // STATUS_CONFIRMED is 1 and STATUS_TENTATIVE is 0, so this reverses how
                // fillEventValues stores checked.
                mode.checked = cursor.getInt(statusIdx) == 1;

                int uid2445Idx = cursor.getColumnIndex(CalendarContract.Events.UID_2445);
                // Reads the app id back from UID_2445, the same column that findEventId matches on
                // and that fillEventValues writes on insert.
                mode.id = cursor.getLong(uid2445Idx);

                if (mode.remind) {
                    // Reminder and attendee rows are keyed by the provider row id, so
                    // originEventId is passed here rather than mode.id.
                    mode.minute_before = getReminderMinutes(context, originEventId);
                }
                // Attendees are loaded only for a non-empty group id, because getAttendees drops
                // any attendee named exactly like the group.
                if (!TextUtils.isEmpty(mGroupId)) {
                    mode.users = getAttendees(context, mGroupId, originEventId);
                }
                return mode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Maps an app event id (uid) to the provider _ID inside one calendar. Since the projection
     * holds only _ID, column 0 is that id; the last match wins, and -1 means no match or a failed
     * query.
     */
    public static long findEventId(Context context, long calId, long uid) {
        Cursor cursor = null;
        final String[] projection = new String[]{
                CalendarContract.Events._ID
        };
        final String selection = "((" + CalendarContract.Events.CALENDAR_ID + " = ?) AND " +
                "(" + CalendarContract.Events.UID_2445 + " = ?))";
        final String[] selectionArgs = new String[]{
                String.valueOf(calId), String.valueOf(uid)
        };
        try {
            cursor = context.getContentResolver().query(eventsUri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToLast();
                long newEventId = cursor.getLong(0);
                return newEventId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Returns the MINUTES of the last reminder row for the provider event id. It also returns 0
     * when there is no row or the query fails, so a result of 0 cannot be told apart from a
     * reminder at the start time.
     */
    public static int getReminderMinutes(Context context, long eventId) {
        final String[] projection = null;
        final String selection = "((" + CalendarContract.Reminders.EVENT_ID + " = " + eventId + "))";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(remindersUri, projection, selection, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToLast();
                int minutes = cursor.getInt(cursor.getColumnIndex(CalendarContract.Reminders.MINUTES));
                return minutes;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Matches on substrings against the exact rule prefixes that fillEventValues writes, so an
     * UNTIL suffix does not change the result. For example,
     * "FREQ=MONTHLY;WKST=SU;BYMONTHDAY=15;UNTIL=..." gives "M", while any other rule, such as one
     * with INTERVAL=2 weekly, falls back to "N".
     */
    public static String toRepeatCode(String rrule) {
        String repeatCode = "N";
        if (TextUtils.isEmpty(rrule)) {
            repeatCode = "N";
        } else if (rrule.contains("FREQ=DAILY;WKST=SU")) {
            repeatCode = "D";
        } else if (rrule.contains("FREQ=WEEKLY;INTERVAL=1;WKST=SU;BYDAY=")) {
            repeatCode = "W";
        } else if (rrule.contains("FREQ=MONTHLY;WKST=SU;BYMONTHDAY=")) {
            repeatCode = "M";
        } else if (rrule.contains("FREQ=YEARLY;WKST=SU")) {
            repeatCode = "Y";
        }
        return repeatCode;
    }

    /**
     * Collects the attendee names for a provider event id, skipping empty names and the group id
     * itself. Failures are printed and leave the list partly filled or empty, but the result is
     * never null.
     */
    public static List<String> getAttendees(Context context, String groupId, long eventId) {
        final String[] projection = null;
        final String selection = "((" + CalendarContract.Attendees.EVENT_ID + " = " + eventId + "))";
        Cursor cursor = null;
        List<String> users = new ArrayList<>();
        try {
            cursor = context.getContentResolver()
                    .query(attendeesUri, projection, selection, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex(CalendarContract.Attendees.ATTENDEE_NAME));
                    if (!TextUtils.isEmpty(name) && !name.equals(groupId)) {
                        users.add(name);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return users;
    }

    /**
     * Inserts one invited, optional attendee row for the provider event id; insert errors are
     * ignored.
     */
    public static void addAttendee(Context context, long eventId, String name) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Attendees.ATTENDEE_NAME, name);
        values.put(CalendarContract.Attendees.EVENT_ID, eventId);
        values.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, CalendarContract.Attendees.RELATIONSHIP_ATTENDEE);
        values.put(CalendarContract.Attendees.ATTENDEE_TYPE, CalendarContract.Attendees.TYPE_OPTIONAL);
        values.put(CalendarContract.Attendees.ATTENDEE_STATUS, CalendarContract.Attendees.ATTENDEE_STATUS_INVITED);
        try {
            context.getContentResolver().insert(attendeesUri, values);
        } catch (Exception e) {
        }
    }

    public static void saveEvent(final Context context, final CalendarEvent event) {
        long calId = findCalendarId(context, event.group_id);
        // A result of -1 means no calendar exists yet under this group's account name, so one is
        // created with the same account name that findCalendarId searches for.
        if (calId == -1) {
            // no local calendar for this group yet, create one
            String accountName = "MyDearest";
            String accountEmail = IntentUtils.join(accountName, event.group_id);
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
            values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, appName + event.group_id);
            values.put(CalendarContract.Calendars.NAME, appName + event.group_id);
            // The account name is built by the same IntentUtils.join call with the same literal
            // that findCalendarId uses, which is what lets later lookups find this calendar.
            values.put(CalendarContract.Calendars.ACCOUNT_NAME, accountEmail);
            values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.parseColor("#515bd4"));
            values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
            values.put(CalendarContract.Calendars.OWNER_ACCOUNT, event.group_id);
            values.put(CalendarContract.Calendars.VISIBLE, 1);
            values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
            values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
            values.put(CalendarContract.Calendars.CAN_MODIFY_TIME_ZONE, 1);
            values.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 1);
            values.put(CalendarContract.Calendars.MAX_REMINDERS, 8);
            values.put(CalendarContract.Calendars.ALLOWED_REMINDERS, "0,1,2,3,4");
            values.put(CalendarContract.Calendars.ALLOWED_AVAILABILITY, "0,1,2");
            values.put(CalendarContract.Calendars.ALLOWED_ATTENDEE_TYPES, "0,1,2");
            // The calendar provider accepts new calendar rows only from callers that mark
            // themselves as a sync adapter and give the account name and type as query parameters.
            Uri calendarsUriForSyncadapter = calendarsUri.buildUpon()
                    .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                    .build();
            Uri uri = context.getContentResolver().insert(calendarsUriForSyncadapter, values);
            // parseId takes the new calendar's row id from the returned URI; a null URI leaves
            // calId at -1.
            calId = uri == null ? -1 : ContentUris.parseId(uri);
        }

        // Matches on the app's event id, so saving the same event twice updates the existing row
        // instead of adding a duplicate.
        long newEventId = findEventId(context, calId, event.id);
        if (newEventId < 0) {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, calId);
            // With isUpdate false, UID_2445 is written, which lets later findEventId calls locate
            // this row.
            fillEventValues(event, values, false);
            Uri uri = context.getContentResolver().insert(eventsUri, values);
            if (uri != null) {
                newEventId = ContentUris.parseId(uri);
                if (event.remind) {
                    saveReminder(context, newEventId, event.minute_before);
                }
                // event.users must not be null here or in the update branch below.
                if (event.users.size() > 0) {
                    for (String name : event.users) {
                        addAttendee(context, newEventId, name);
                    }
                }
            }
        } else {
            Uri uri = ContentUris.withAppendedId(eventsUri, newEventId);
            final ContentValues values = new ContentValues();
            fillEventValues(event, values, true);
            try {
                // If the update throws, the method returns before touching reminders or attendees.
                context.getContentResolver().update(uri, values, null, null);
            } catch (Exception e) {
                String error = e.getMessage();
                return;
            }
            if (event.remind) {
                saveReminder(context, newEventId, event.minute_before);
            }
            // Attendees are replaced rather than merged: every existing row for the event is
            // deleted, then the current list is added again.
            try {
                context.getContentResolver().delete(attendeesUri, CalendarContract.Attendees.EVENT_ID + "=?",
                        new String[]{String.valueOf(newEventId)});
            } catch (Exception e) {
            }
            if (event.users.size() > 0) {
                for (String name : event.users) {
                    addAttendee(context, newEventId, name);
                }
            }
        }
    }

    /**
     * Updates the first reminder row of the event when one exists and returns its id. Otherwise,
     * or when the lookup throws, it inserts a new alert reminder and returns the new row id, or -1
     * if the insert gives no URI.
     */
    public static long saveReminder(Context context, long eventId, int minute) {
        final String selection = "event_id=?";
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, eventId);
        values.put(CalendarContract.Reminders.METHOD,
                CalendarContract.Reminders.METHOD_ALERT);
        values.put(CalendarContract.Reminders.MINUTES, minute);
        try {
            cursor = resolver.query(remindersUri, null, selection, new String[]{String.valueOf(eventId)}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                long id = cursor.getLong(cursor.getColumnIndex(CalendarContract.Reminders._ID));
                resolver.update(remindersUri, values, "_id=?", new String[]{String.valueOf(id)});
                return id;
            }
        } catch (Exception e) {
            String error = e.getMessage();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // This insert sits outside the try block, so its exceptions reach the caller.
        Uri uri = resolver.insert(remindersUri, values);
        return uri == null ? -1 : ContentUris.parseId(uri);
    }

    /**
     * Looks up the group's calendar by the joined account name that saveEvent gives new calendars;
     * the last match wins, and -1 means none was found or the query failed.
     */
    public static long findCalendarId(Context context, String groupId) {
        Cursor cursor = null;
        try {
            final String[] projection = null;
            final String selection = CalendarContract.Calendars.ACCOUNT_NAME + "=?";
            final String[] selectionArgs = new String[]{IntentUtils.join("MyDearest", groupId)};
            cursor = context.getContentResolver().query(calendarsUri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToLast();
                long id = cursor.getLong(cursor.getColumnIndex(CalendarContract.Calendars._ID));
                return id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Returns true only when READ_CALENDAR and WRITE_CALENDAR are both granted. Otherwise it
     * starts a request and returns false, so the grant result arrives later through the activity's
     * permission callback with request code 10.
     */
    public static boolean checkCalendarPermission(Activity activity) {
        final WeakReference<Activity> weakAt = new WeakReference<>(activity);
        final Activity safeActivity = weakAt.get();
        if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED
                &&
                ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.WRITE_CALENDAR)
                        == PackageManager.PERMISSION_GRANTED
                ) {
            return true;
        }
        // When no rationale is due for either permission, the system prompt is shown directly.
        // Otherwise an explanatory dialog comes first, and only its positive button leads to the
        // request.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(safeActivity, Manifest.permission.READ_CALENDAR) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(safeActivity, Manifest.permission.WRITE_CALENDAR)) {
            ActivityCompat.requestPermissions(safeActivity, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 10);
        } else {
            NoticeDialog dialog = new NoticeDialog(safeActivity);
            dialog.layoutRes = R.layout.dialog_note2;
            dialog.setContentRes(R.string.write_calendar);
            dialog.listener = new NoticeDialog.NoticeListener() {
                @Override
                public void onButtonClick(int btn) {
                    if (btn == DialogInterface.BUTTON_POSITIVE) {
                        ActivityCompat.requestPermissions(safeActivity,
                                new String[]{Manifest.permission.READ_CALENDAR,
                                        Manifest.permission.WRITE_CALENDAR},
                                10);
                    }
                }
            };
            dialog.show();
        }
        return false;
    }

    /**
     * Fills provider event columns from the app event. The identity, access and guest columns are
     * written only on insert. On update, ContentValues changes just the columns given, so the
     * skipped columns keep their stored values.
     */
    public static void fillEventValues(CalendarEvent event, ContentValues values, boolean isUpdate) {
        values.put(CalendarContract.Events.TITLE, event.title);
        values.put(CalendarContract.Events.DESCRIPTION, event.content);
        values.put(CalendarContract.Events.DTSTART, event.start);
        if (!isUpdate) {
            values.put(CalendarContract.Events.UID_2445, event.id);
            values.put(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_DEFAULT);
            values.put(CalendarContract.Events.GUESTS_CAN_MODIFY, 1);
        }
        if (event.type == 1) {
            values.put(CalendarContract.Events.CUSTOM_APP_PACKAGE, ActivityTracker.instance.appContext.getPackageName());
        }
        // The location is written only when non-empty, so an update with an empty location leaves
        // the stored one in place.
        if (!TextUtils.isEmpty(event.loc_name)) {
            values.put(CalendarContract.Events.EVENT_LOCATION, event.loc_name);
        }
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // checked maps to confirmed, and anything else to tentative, which is what loadEvent reads
        // back.
        values.put(CalendarContract.Events.STATUS, event.checked ? CalendarContract.EventsEntity.STATUS_CONFIRMED : CalendarContract.EventsEntity.STATUS_TENTATIVE);
        values.put(CalendarContract.Events.ALL_DAY, event.all_day ? 1 : 0);
        values.put(CalendarContract.Events.HAS_ALARM, event.remind ? 1 : 0);
        String repeat = event.repeat;

        long startMillis = event.start;
        long endMillis = event.end;
        long repeat_end = event.finish;

        String rrule = "";
        // Each repeat code gets a fixed rule. Weekly and monthly rules pin the weekday or day of
        // month of the start time, taken in the device's default time zone.
        if ("D".equals(repeat)) {
            rrule = "FREQ=DAILY;WKST=SU";
        } else if ("W".equals(repeat)) {
            long millis = startMillis;
            Calendar date = Calendar.getInstance();
            date.setTime(new Date(millis));
            int week = date.get(Calendar.DAY_OF_WEEK);
            String weekName = null;
            // Maps the Calendar weekday constant to its two-letter iCalendar code; a start on a
            // Wednesday, for example, gives "...;BYDAY=WE".
            switch (week) {
                case Calendar.SUNDAY:
                    weekName = "SU";
                    break;
                case Calendar.MONDAY:
                    weekName = "MO";
                    break;
                case Calendar.TUESDAY:
                    weekName = "TU";
                    break;
                case Calendar.WEDNESDAY:
                    weekName = "WE";
                    break;
                case Calendar.THURSDAY:
                    weekName = "TH";
                    break;
                case Calendar.FRIDAY:
                    weekName = "FR";
                    break;
                case Calendar.SATURDAY:
                    weekName = "SA";
                    break;
            }
            rrule = IntentUtils.join("FREQ=WEEKLY;INTERVAL=1;WKST=SU;BYDAY=", weekName);
        } else if ("M".equals(repeat)) {
            long millis = startMillis;
            Date d = new Date(millis);
            Calendar date = Calendar.getInstance();
            date.setTime(d);
            // This holds the day of the month, despite the variable name: a start on the 31st
            // gives BYMONTHDAY=31.
            int month = date.get(Calendar.DAY_OF_MONTH);
            rrule = IntentUtils.joinInt("FREQ=MONTHLY;WKST=SU;BYMONTHDAY=", month);
        } else if ("Y".equals(repeat)) {
            rrule = "FREQ=YEARLY;WKST=SU";
        }
        // An end date is added only for a positive finish time and a repeat code other than "N".
        // It is formatted in UTC with a trailing Z, giving the form yyyyMMddTHHmmssZ that
        // iCalendar requires for UNTIL.
        if (repeat_end > 0 && !"N".equals(repeat)) {
            StringBuilder sb = IntentUtils.builderWith(rrule, ";UNTIL=");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String text = "";
            try {
                text = sdf.format(new Date(repeat_end));
            } catch (Exception e) {
                e.printStackTrace();
            }
            rrule = sb.append(text).toString();
        }

        // Recurring events carry DURATION instead of DTEND, as the calendar provider expects. For
        // example, an event with end minus start of 5,400,000 ms gives "P5400S", and all-day
        // events always get "P1D". On update, DTEND is set to null so that the row is not left
        // with both columns.
        if (!TextUtils.isEmpty(rrule)) {
            String duration = "";
            if (event.all_day) {
                duration = "P1D";
            } else {
                StringBuilder sb = IntentUtils.builderOf("P");
                duration = sb.append((endMillis - startMillis) / 1000).append("S").toString();
            }
            values.put(CalendarContract.Events.DURATION, duration);
            if (isUpdate) {
                values.put(CalendarContract.Events.DTEND, (Long) null);
            }
        } else {
            // One-off events store DTEND directly, and on update DURATION is blanked so a former
            // recurring row has no leftover duration.
            values.put(CalendarContract.Events.DTEND, endMillis);
            if (isUpdate) {
                values.put(CalendarContract.Events.DURATION, "");
            }
        }
        // An empty rule is written for events that don't repeat, so an update also clears any
        // earlier recurrence.
        values.put(CalendarContract.Events.RRULE, rrule);
    }

}
