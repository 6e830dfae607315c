/*
 * Hosts a group's calendar, swapping between a month list fragment and a schedule view fragment
 * inside one container and routing toolbar taps. onCreate picks the group from the intent's
 * group_id extra or from the preferred session, then shows the list. Both fragments are found
 * again by tag after recreation, and switchFragment hides one while showing the other, with
 * scheduleShown recording which is in front. Schedule entry taps arrive in clickEvent and
 * longPressEvent, which map them back to loaded events in the shared CalendarEventLoader cache and
 * hand them to the list fragment.
 */
package com.brivanix.kuaibao.calendar.add;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivanix.kuaibao.R;

import app.permission.PermitManager;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;
import app.ui.base.DisposableHolder;
import app.calendar.list.CalendarFragment;
import app.calendar.list.CalendarListEventHandler;
import app.calendar.list.CalendarListSelectionListener;
import app.calendar.list.ScheduleViewFragment;
import app.im.session.SessionManager;
import app.util.DisplayInfo;

import app.data.GroupInfo;
import app.client.core.popup.StyleAdapter;
import app.client.core.popup.StylePopupWindow;

import java.util.ArrayList;
import java.util.List;

import android.graphics.RectF;

import app.calendar.list.CalendarEventLoader;
import app.data.CalendarEvent;
import app.main.core.calendar.weekview.WeekViewEvent;

import org.joda.time.LocalDate;

/**
 * 日程列表
 */
public class CalendarListActivity extends BaseActivity {
    /**
     * Date last passed to setDate, null until then; a newly created schedule fragment gets it as
     * its date_time argument, and the add screen gets it as its date_time extra.
     */
    public LocalDate selectedDate;
    public CalendarFragment calendarListFragment;
    public ScheduleViewFragment scheduleFragment;
    /**
     * True while the schedule fragment is in front; showSchedule and showCalendarList set it right
     * after their switch.
     */
    public boolean scheduleShown = false;

    public ImageView styleSelectButton;
    public TextView dateView;
    public GroupInfo group;

    public StylePopupWindow stylePopup;
    /**
     * Label of the current display mode, starting as the monthly label, handed to a new
     * StyleAdapter each time the popup opens.
     */
    public String currentMode;
    /**
     * One-slot holder; slot 0 receives the list event handler in onCreate, and everything it holds
     * is disposed in onDestroy.
     */
    public final DisposableHolder taskQueue = new DisposableHolder(1);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_list);
        styleSelectButton = findViewById(R.id.calendar_style_select);
        styleSelectButton.setOnClickListener(this);
        dateView = findViewById(R.id.calendar_date);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        currentMode = getString(R.string.mode_monthly);
        TextView groupNameView = findViewById(R.id.calendar_group_name);
        Intent intent = getIntent();
        // With no sessions at all, no group is chosen, no fragment is added and no event handler
        // is registered, so the container stays empty.
        if (SessionManager.sessionList.size() > 0) {
            if (intent != null && intent.getExtras() != null) {
                // A group_id extra takes precedence over the preferred session.
                group = SessionManager.findSession(intent.getExtras().getString("group_id"));
            } else {
                group = SessionManager.getPreferredSession();
            }
            groupNameView.setText(R.string.family_member);
            showCalendarList();
            taskQueue.set(0, new CalendarListEventHandler(this,true));
        }
    }

    /**
     * Shows the schedule view, or only changes its view type when it is already shown.
     */
    public static void showSchedule(CalendarListActivity context, int mode) {
        // When the schedule is already in front, only its view type changes; its date_time
        // argument keeps the value it was created with.
        if (context.scheduleShown) {
            context.scheduleFragment.setViewType(mode);
            return;
        }
        if (context.scheduleFragment == null) {
            context.scheduleFragment = (ScheduleViewFragment) context.getSupportFragmentManager().findFragmentByTag("scheduleFragment");
        }
        // A new fragment takes the mode and the current selectedDate as arguments, while a
        // fragment found by tag only gets its view type.
        if (context.scheduleFragment == null) {
            context.scheduleFragment = new ScheduleViewFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", mode);
            bundle.putSerializable("date_time", context.selectedDate);
            context.scheduleFragment.setArguments(bundle);
        } else {
            context.scheduleFragment.setViewType(mode);
        }
        context.switchFragment(context.getSupportFragmentManager(), context.scheduleFragment, context.calendarListFragment, "scheduleFragment");
        context.scheduleShown = true;
    }

    public final void showCalendarList() {
        // Without a group there is nothing to show, so neither fragment is created.
        if (group == null) {
            return;
        }
        // After recreation the manager already holds the fragments under their tags; reuse them.
        if (calendarListFragment == null) {
            calendarListFragment = (CalendarFragment) getSupportFragmentManager().findFragmentByTag("calendarListFragment");
        }
        if (scheduleFragment == null) {
            scheduleFragment = (ScheduleViewFragment) getSupportFragmentManager().findFragmentByTag("scheduleFragment");
        }
        // Created at most once per activity instance; the group_id argument binds it to the group
        // chosen in onCreate.
        if (calendarListFragment == null) {
            String id = group.id;
            CalendarFragment fragment = new CalendarFragment();
            Bundle bundle = new Bundle();
            bundle.putString("group_id", id);
            fragment.setArguments(bundle);
            calendarListFragment = fragment;
        }
        // scheduleFragment may still be null here, in which case switchFragment only adds or shows
        // the list.
        switchFragment(getSupportFragmentManager(), calendarListFragment, scheduleFragment, "calendarListFragment");
        scheduleShown = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.calendar_style_select) {
            // The window is created once and reused, but a fresh adapter built from currentMode
            // and a fresh selection listener are attached on every open.
            if (stylePopup == null) {
                stylePopup = new StylePopupWindow(this);
            }
            ArrayList<String> items = new ArrayList<>();
            items.add(getString(R.string.mode_one_day));
            items.add(getString(R.string.mode_three_day));
            items.add(getString(R.string.mode_weekly));
            items.add(getString(R.string.mode_monthly));
            StyleAdapter adapter = new StyleAdapter(this, currentMode);
            stylePopup.listener = new CalendarListSelectionListener(this);
            stylePopup.listView.setAdapter(adapter);
            adapter.items.clear();
            adapter.items.addAll(items);
            adapter.notifyDataSetChanged();
            // Drops the popup below the button, shifted 129 dp to the left, converted to pixels
            // for the device.
            stylePopup.showAsDropDown(styleSelectButton, DisplayInfo.dpToPx(-129), 0);
        } else if (id == R.id.fab_add_calendar) {
            // The add screen opens only when requestCalendar returns true; otherwise the tap ends
            // here.
            if (PermitManager.requestCalendar(this)) {
                Intent intent = new Intent(this, AddCalendarActivity.class);
                intent.putExtra("group_id", group.id);
                // Before the first setDate the add screen gets no date_time extra at all.
                if (selectedDate != null) {
                    intent.putExtra("date_time", selectedDate);
                }
                startActivity(intent);
            }
        } else if (id == R.id.left_image_view) {
            onBackPressed();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (taskQueue != null) {
            taskQueue.disposeAll();
        }
    }

    /**
     * The label is kept as it is when label is null or empty; the date is stored either way.
     */
    public void setDate(LocalDate selectedDate, String label) {
        this.selectedDate = selectedDate;
        if (!TextUtils.isEmpty(label)) {
            dateView.setText(label);
        }
    }

    /** The loaded event that a schedule entry shows, or null. */
    public CalendarEvent findEvent(WeekViewEvent weekViewEvent) {
        // Scans every date bucket of the loader's cache and returns the first event with a
        // matching id, so the cost grows with the total number of loaded events, and an event not
        // in the cache gives null.
        for (List<CalendarEvent> events : CalendarEventLoader.getInstance().eventsByDate.values()) {
            for (CalendarEvent event : events) {
                if (event.id == weekViewEvent.id) {
                    return event;
                }
            }
        }
        return null;
    }

    /** A tap on a schedule entry opens it for editing, as a tap on a month-list card does. */
    public void clickEvent(WeekViewEvent weekViewEvent, RectF eventRect) {
        // Hands the event on as found, with type 1 and position -1 since a schedule entry has no
        // list row.
        calendarListFragment.onItemClick(1, -1, findEvent(weekViewEvent));
    }

    /** A long press on a schedule entry offers to delete it, as on a month-list card. */
    public void longPressEvent(WeekViewEvent weekViewEvent, RectF eventRect) {
        CalendarEvent event = findEvent(weekViewEvent);
        // Entries with no matching loaded event are ignored.
        if (event != null) {
            calendarListFragment.editEvent(event);
        }
    }

    public final void switchFragment(FragmentManager manager, BaseFragment to, BaseFragment from, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        // No transition animation between the two fragments.
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // Adds the fragment only when it is neither attached nor registered under the tag, so
        // repeated switches and restored fragments are not added twice; pending transactions are
        // flushed before the add is queued.
        if (!to.isAdded() && manager.findFragmentByTag(tag) == null) {
            manager.executePendingTransactions();
            transaction.add(R.id.flMainContainer, to, tag);
        }
        // from is null before the other fragment exists, and an already hidden fragment is left
        // alone.
        if (from != null && !from.isHidden()) {
            transaction.hide(from);
        }
        transaction.show(to);
        // Allowing state loss keeps a switch made after onSaveInstanceState from throwing, at the
        // cost that this change may not survive a restore.
        transaction.commitAllowingStateLoss();
    }
}
