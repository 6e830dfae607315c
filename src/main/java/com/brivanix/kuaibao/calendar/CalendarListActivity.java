/*
 * Shows one group's events in a list fragment or a schedule fragment that share one container, and
 * lets the user change display mode or open AddCalendarActivity. onCreate picks the group, falling
 * back to the first one, creates a CalendarLoader, shows the list fragment and queues a
 * CalendarListTask. Each fragment is added to the loader's fragments list once, when it is
 * created. switchFragment hides the current fragment and shows the target, attaching the target
 * only the first time. The date set through setDate is used by the add button, by the schedule
 * fragment's arguments and by reloadEvents.
 */
package com.brivanix.kuaibao.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import c.b.k.r;
import c.l.d.z;

import com.brivanix.kuaibao.R;

import app.core.shared.api.Api;
import app.core.shared.base.BaseActivity;
import app.core.shared.base.BaseFragment;
import app.core.shared.base.TaskQueue;
import app.core.shared.calendar.CalendarListFragment;
import app.core.shared.calendar.CalendarListTask;
import app.core.shared.calendar.CalendarLoader;
import app.core.shared.calendar.EventsCallback;
import app.core.shared.calendar.ModeSelectListener;
import app.core.shared.calendar.ScheduleFragment;
import app.core.shared.calendar.store.EventStore;
import app.core.shared.data.group.GroupManager;
import app.core.shared.display.DisplayUtils;
import app.core.shared.model.Event;
import app.core.shared.model.Group;
import app.core.shared.popup.ModeAdapter;
import app.core.shared.popup.ModePopup;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class CalendarListActivity extends BaseActivity {
    public ImageView styleSelectView;
    public TextView dateView;
    /**
     * The same list object as GroupManager.groups; index 0 is the fallback group.
     */
    public List<Group> groups = GroupManager.groups;
    public Group group;
    public CalendarLoader loaderHolder;
    public CalendarListFragment calendarListFragment;
    public ScheduleFragment scheduleFragment;
    /**
     * True while the schedule fragment is on screen; the two switch paths set and clear it.
     */
    public boolean scheduleShown = false;
    public final TaskQueue requestManager = new TaskQueue(1);
    public ModePopup stylePopup;
    public LocalDate selectedDate;
    /**
     * Starts as the monthly label and is passed to each new ModeAdapter.
     */
    public String currentModeLabel;

    /**
     * When the schedule is already shown, only its type changes. Otherwise the fragment is created
     * on first use with the type and the current selectedDate as arguments, registered with the
     * loader, and swapped in place of the list. Its arguments keep the date from the moment it was
     * created.
     */
    public static void switchView(CalendarListActivity activity, int type) {
        if (activity.scheduleShown) {
            activity.scheduleFragment.setType(type);
        } else {
            if (activity.scheduleFragment == null) {
                activity.scheduleFragment = new ScheduleFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                bundle.putSerializable("date_time", activity.selectedDate);
                activity.scheduleFragment.setArguments(bundle);
                CalendarLoader loader = activity.loaderHolder;
                ScheduleFragment fragment = activity.scheduleFragment;
                if (!loader.fragments.contains(fragment)) {
                    loader.fragments.add(fragment);
                }
            } else {
                activity.scheduleFragment.setType(type);
            }
            activity.switchFragment(activity.n(), activity.scheduleFragment, activity.calendarListFragment, "scheduleFragment");
            activity.scheduleShown = true;
        }
    }

    public final void switchFragment(c.l.d.q fragmentManager, BaseFragment target, BaseFragment current, String tag) {
        z transaction = new c.l.d.a(fragmentManager);
        transaction.f = 0;
        // This block runs only when the target is not added and the lookup by its tag returns
        // null, so later switches reuse the same instance.
        if (!target.isAdded() && fragmentManager.H(tag) == null) {
            fragmentManager.C(true);
            fragmentManager.J();
            transaction.g(R.id.flMainContainer, target, tag, 1);
        }
        // current is null the first time the list is shown, because no schedule fragment exists
        // yet.
        if (!(current == null || current.isHidden())) {
            transaction.h(current);
        }
        transaction.l(target);
        transaction.e();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.calendar_style_select) {
            // The popup is built once, but a new adapter with the four mode labels and the current
            // label is attached each time it opens.
            if (this.stylePopup == null) {
                this.stylePopup = new ModePopup(this);
            }
            ArrayList arrayList = new ArrayList();
            arrayList.add(getString(R.string.mode_one_day));
            arrayList.add(getString(R.string.mode_three_day));
            arrayList.add(getString(R.string.mode_weekly));
            arrayList.add(getString(R.string.mode_monthly));
            ModeAdapter modeAdapter = new ModeAdapter(this, this.currentModeLabel);
            this.stylePopup.listener = new ModeSelectListener(this);
            this.stylePopup.recyclerView.setAdapter(modeAdapter);
            modeAdapter.items.clear();
            modeAdapter.items.addAll(arrayList);
            modeAdapter.notifyDataSetChanged();
            this.stylePopup.showAsDropDown(this.styleSelectView, DisplayUtils.dpToPx(-129), 0);
        } else if (id == R.id.fab_add_calendar) {
            // selectedDate is passed only when set; without it AddCalendarActivity uses the
            // event's start date.
            Intent intent = new Intent(this, AddCalendarActivity.class);
            intent.putExtra("group_id", this.group.id);
            LocalDate localDate = this.selectedDate;
            if (localDate != null) {
                intent.putExtra("date_time", localDate);
            }
            startActivity(intent);
        } else if (id == R.id.left_image_view) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_calendar_list);
        this.styleSelectView = (ImageView) findViewById(R.id.calendar_style_select);
        this.styleSelectView.setOnClickListener(this);
        this.dateView = (TextView) findViewById(R.id.calendar_date);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        this.currentModeLabel = getString(R.string.mode_monthly);
        TextView textView = (TextView) findViewById(R.id.calendar_group_name);
        Intent intent = getIntent();
        if (!(intent == null || intent.getExtras() == null)) {
            this.group = GroupManager.getGroup(intent.getExtras().getString("group_id"));
        }
        // Requires GroupManager.groups to be non-empty when no group_id matches.
        if (this.group == null) {
            this.group = this.groups.get(0);
        }
        this.loaderHolder = new CalendarLoader();
        textView.setText(this.group.name);
        loadCalendarFragment();
        // Queued after the list fragment is shown.
        this.requestManager.add(0, new CalendarListTask(this, true));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears this queue, the loader's queue and the loader's cache; the loader steps run only
        // when requestManager is non-null.
        TaskQueue taskQueue = this.requestManager;
        if (taskQueue != null) {
            taskQueue.clear();
            CalendarLoader loader = this.loaderHolder;
            TaskQueue loaderQueue = loader.taskQueue;
            if (loaderQueue != null) {
                loaderQueue.clear();
            }
            loader.cache.clear();
        }
    }

    /**
     * Does nothing without a group; the list fragment is created once with the group id and then
     * reused.
     */
    public final void loadCalendarFragment() {
        Group current = this.group;
        if (current != null) {
            if (this.calendarListFragment == null) {
                String groupId = current.id;
                CalendarListFragment fragment = new CalendarListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("group_id", groupId);
                fragment.setArguments(bundle);
                this.calendarListFragment = fragment;
                CalendarLoader loader = this.loaderHolder;
                if (!loader.fragments.contains(fragment)) {
                    loader.fragments.add(fragment);
                }
            }
            // scheduleFragment is still null on the first call, so nothing is hidden.
            switchFragment(n(), this.calendarListFragment, this.scheduleFragment, "calendarListFragment");
            this.scheduleShown = false;
        }
    }

    /**
     * Locally stored events for the range bounded by selectedDate are read first and handed to
     * EventsCallback together with the loader and the range start. The server request uses the
     * same bounds. Both group and selectedDate must already be set.
     */
    public void reloadEvents(boolean refresh) {
        CalendarLoader loader = this.loaderHolder;
        LocalDate localDate = this.selectedDate;
        String groupId = this.group.id;
        long start = r.T(localDate);
        // show locally stored events first, then refresh from the server
        List<Event> cached = EventStore.query(this, groupId, start, r.U(localDate));
        Api.schedule(Api.service.getEvents(groupId, r.T(localDate), r.U(localDate), "")).subscribe(new EventsCallback(loader, cached, start));
    }

    /**
     * The date is always stored, but the label changes only when the given text is non-empty.
     */
    public void setDate(LocalDate localDate, String str) {
        this.selectedDate = localDate;
        if (!TextUtils.isEmpty(str)) {
            this.dateView.setText(str);
        }
    }
}
