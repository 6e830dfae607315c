package com.brivanix.kuaibao.calendar.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.loginAs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.calendar.CalendarHelper;
import app.calendar.list.CalendarEventLoader;
import app.calendar.list.CalendarFragment;
import app.calendar.list.ScheduleViewFragment;
import app.data.CalendarEvent;
import app.data.GroupInfo;
import app.data.GroupMember;
import app.data.UserInfo;
import app.event.BusEvent;
import app.event.EventListener;
import app.im.session.SessionManager;
import app.messaging.MessageDispatcherTest;
import app.main.core.calendar.weekview.WeekViewEvent;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class CalendarListActivityTest {

    private BackendStandIn backend;
    private String me;
    private String kid;
    private final LocalDate day10 = LocalDate.now().withDayOfMonth(10);
    private final LocalDate day12 = LocalDate.now().withDayOfMonth(12);

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        kid = backend.login("kid@example.com").get("userId").getAsString();
        me = loginAs(backend, "mum@example.com");
        GroupInfo group = new GroupInfo("Family", "g1");
        group.members.add(new GroupMember(me, 1));
        group.members.add(new GroupMember(kid, 2));
        SessionManager.sessionList.add(group);
        // the app's IMManager (first used by the add screen) binds MyService, as Android would
        MessageDispatcherTest.startService();
        CalendarEventLoader.getInstance().listeners.clear();
        CalendarEventLoader.getInstance().eventsByDate.clear();
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    private CalendarListActivity openList() {
        // Started as the home screen starts it: no extras, so the preferred group (g1) is shown.
        CalendarListActivity list = Robolectric.buildActivity(CalendarListActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("g1", list.group.id);
        await(() -> !CalendarEventLoader.getInstance().eventsByDate.isEmpty());
        return list;
    }

    private static int shown(CalendarFragment fragment, LocalDate day) {
        fragment.calendarView.selectDate(day);
        ShadowLooper.idleMainLooper();
        return fragment.adapter.getItemCount();
    }

    /** Opens the add screen from the month list's button on the selected day. */
    private static AddCalendarActivity openAdd(CalendarListActivity list, LocalDate day) {
        list.calendarListFragment.calendarView.selectDate(day);
        list.calendarListFragment.getView().findViewById(R.id.fab_add_calendar).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(AddCalendarActivity.class, intent).setup().get();
    }

    /** Opens the setting screen that a tap on clickId of the add screen starts for a result. */
    private static <T extends Activity> T open(AddCalendarActivity add, int clickId, Class<T> screen) {
        add.findViewById(clickId).performClick();
        Intent request = shadowOf(add).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(screen, request).setup().get();
    }

    /** Taps row `row` of a setting screen's list. */
    private static void tap(Activity select, int row) {
        RecyclerView rows = select.findViewById(R.id.list);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imageview_select).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Finishes the setting screen and hands its result to the add screen. */
    private static void handBack(AddCalendarActivity add, Activity select) {
        select.findViewById(R.id.right_text_view).performClick();
        assertTrue(select.isFinishing());
        shadowOf(add).receiveResult(select.getIntent(), Activity.RESULT_OK, shadowOf(select).getResultIntent());
    }

    private static void choose(AddCalendarActivity add, int clickId, Class<? extends Activity> screen, int row) {
        Activity select = open(add, clickId, screen);
        tap(select, row);
        handBack(add, select);
    }

    private void save(AddCalendarActivity add, String title, int count) {
        ((EditText) add.findViewById(R.id.calendar_title)).setText(title);
        add.findViewById(R.id.right_text_view).performClick();
        await(() -> backend.collection("calendar").size() == count && add.isFinishing());
    }

    @Test
    public void addsTwoEventsAndShowsThemByDayAndInTheWeekSchedule() {
        CalendarListActivity list = openList();
        CalendarFragment month = list.calendarListFragment;
        List<CalendarEvent> created = new ArrayList<>();
        EventListener mirror = new EventListener(true) {
            @Override
            public void onEvent(BusEvent event) {
                if (event.what == 900) {
                    created.add((CalendarEvent) event.arg1);
                }
            }
        };

        save(openAdd(list, day10), "Dentist", 1);
        AddCalendarActivity piano = openAdd(list, day12);
        piano.findViewById(R.id.calendar_repeat_set).performClick();
        choose(piano, R.id.repeat_setting_content, RepeatSettingActivity.class, 2);
        choose(piano, R.id.calendar_reminder_time, RemindSettingActivity.class, 3);
        // the repeat ends four weeks on, picked in the end screen's date picker
        FinishSettingActivity finish = open(piano, R.id.end_repeat, FinishSettingActivity.class);
        tap(finish, 1);
        LocalDate until = day12.plusWeeks(4);
        finish.pickerDialog.datePicker.updateDate(until.getYear(), until.getMonthOfYear() - 1, until.getDayOfMonth());
        ((AlertDialog) finish.pickerDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        handBack(piano, finish);
        assertEquals(until.toDateTimeAtStartOfDay().getMillis(), piano.schedule.finish);
        save(piano, "Piano", 2);
        await(() -> created.size() == 2 && month.calendarView.selectedDates.contains(day12.toString() + ","));
        mirror.dispose();

        // Month list: each event on its day.
        assertTrue(month.calendarView.selectedDates.contains(day10.toString() + ","));
        assertEquals(1, shown(month, day10));
        assertEquals("Dentist", ((CalendarEvent) month.adapter.items.get(0)).title);
        assertEquals(0, shown(month, day10.plusDays(1)));
        assertEquals(1, shown(month, day12));
        CalendarEvent weekly = (CalendarEvent) month.adapter.items.get(0);
        assertEquals("Piano", weekly.title);
        assertEquals("W", weekly.repeat);
        assertEquals(60, weekly.minute_before);

        // Week schedule from the 10th, chosen in the title popup.
        shown(month, day10);
        list.findViewById(R.id.calendar_style_select).performClick();
        list.stylePopup.listView.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        ScheduleViewFragment schedule = list.scheduleFragment;
        assertEquals(3, schedule.viewType);
        await(() -> schedule.weekView.shownEvents.size() == 2);
        List<String> names = new ArrayList<>();
        for (WeekViewEvent event : schedule.weekView.shownEvents) {
            names.add(event.name);
        }
        assertEquals(Arrays.asList("Dentist", "Piano"), names);

        // The device calendar mirror (what the home screen does on event 900) keeps the weekly rule.
        Robolectric.setupContentProvider(FakeCalendarProvider.class, CalendarContract.AUTHORITY);
        CalendarHelper.saveEvent(list, created.get(1));
        long calId = CalendarHelper.findCalendarId(list, "g1");
        try (Cursor c = list.getContentResolver().query(CalendarHelper.eventsUri, null,
                CalendarContract.Events.UID_2445 + "=?", new String[]{String.valueOf(created.get(1).id)}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(calId, c.getLong(c.getColumnIndex(CalendarContract.Events.CALENDAR_ID)));
            String rule = c.getString(c.getColumnIndex(CalendarContract.Events.RRULE));
            assertTrue(rule, rule.startsWith("FREQ=WEEKLY;INTERVAL=1;WKST=SU;BYDAY=") && rule.contains(";UNTIL=" + until.toString("yyyyMMdd")));
            assertEquals("P3600S", c.getString(c.getColumnIndex(CalendarContract.Events.DURATION)));
            long eventId = c.getLong(c.getColumnIndex(CalendarContract.Events._ID));
            assertEquals(60, CalendarHelper.getReminderMinutes(list, eventId));
            assertEquals(Arrays.asList(me, kid), CalendarHelper.getAttendees(list, "g1", eventId));
        }
    }

    @Test
    public void refusesAnEmptyTitleAndDeletesAnEventFromItsMenu() throws Exception {
        for (String title : new String[]{"Swim", "Chess"}) {
            CalendarEvent event = new CalendarEvent();
            event.title = title;
            event.group_id = "g1";
            event.start = day10.toDateTimeAtStartOfDay().plusHours(title.length()).getMillis();
            event.end = event.start + 3600000;
            event.users.add("2001");
            d.c.a.http.ApiClient.api.createCalendar(event).blockingFirst();
        }
        CalendarListActivity list = openList();
        CalendarFragment month = list.calendarListFragment;
        assertEquals(2, shown(month, day10));

        AddCalendarActivity add = openAdd(list, day10);
        add.findViewById(R.id.right_text_view).performClick();
        assertEquals(add.getString(R.string.title_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // an online course: its student is chosen in OnlineStudentSelectActivity
        add.findViewById(R.id.net_course_indicator).performClick();
        String before = add.selectedStudent.uid;
        OnlineStudentSelectActivity students = open(add, R.id.student_layout, OnlineStudentSelectActivity.class);
        int row = students.students.get(0).uid.equals(before) ? 1 : 0;
        tap(students, row);
        handBack(add, students);
        assertEquals(students.students.get(row).uid, add.selectedStudent.uid);
        assertFalse(before.equals(add.selectedStudent.uid));

        month.eventList.measure(0, 0);
        month.eventList.layout(0, 0, 1000, 2000);
        View card = month.eventList.findViewHolderForAdapterPosition(0).itemView;
        String deleted = ((CalendarEvent) month.adapter.items.get(0)).title;
        card.performLongClick();
        ShadowLooper.idleMainLooper();
        RecyclerView menu = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 1000);
        menu.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(() -> backend.collection("calendar").size() == 1 && month.adapter.getItemCount() == 1);
        assertFalse(deleted.equals(((CalendarEvent) month.adapter.items.get(0)).title));
    }

    @Test
    public void editingAnEventKeepsItsStoredRepeat() {
        CalendarEvent event = new CalendarEvent();
        event.title = "Walk";
        event.group_id = "g1";
        event.repeat = "D";
        event.start = day10.toDateTimeAtStartOfDay().plusHours(7).getMillis();
        event.end = event.start + 3600000;
        event.users.add(me);
        d.c.a.http.ApiClient.api.createCalendar(event).blockingFirst();
        CalendarListActivity list = openList();
        CalendarFragment month = list.calendarListFragment;
        assertEquals(1, shown(month, day10));
        month.eventList.measure(0, 0);
        month.eventList.layout(0, 0, 1000, 2000);
        month.eventList.findViewHolderForAdapterPosition(0).itemView.performClick();
        AddCalendarActivity edit = Robolectric.buildActivity(AddCalendarActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertTrue(edit.editing);
        edit.findViewById(R.id.right_text_view).performClick();
        // the activity finishes once the server has taken the edit
        await(edit::isFinishing);
        assertEquals("D", backend.collection("calendar").values().iterator().next().get("repeat").getAsString());
    }
}
