/*
 * Builds a new calendar event for a group, or edits an existing one, and sends it to the server.
 * onCreate picks the group and either takes the Event passed as "data" (edit mode) or fills a new
 * Event with defaults, then binds the views to it and sets up the time picker. Later clicks change
 * the shared event field directly: some open picker activities whose results return through
 * onActivityResult under request codes 0 to 3, and others toggle the course or all-day flags. The
 * finish button checks the event, then sends an update or a create request while a progress dialog
 * is shown.
 */
package com.brivanix.kuaibao.calendar;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.b.k.r;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.site.SiteSearchActivity;

import app.core.shared.api.Api;
import app.core.shared.api.ApiService;
import app.core.shared.base.BaseActivity;
import app.core.shared.base.TaskQueue;
import app.core.shared.calendar.AddCalendarTask;
import app.core.shared.calendar.CreateEventCallback;
import app.core.shared.calendar.UpdateEventCallback;
import app.core.shared.calendar.UserAdapter;
import app.core.shared.calendar.picker.TimePickerDialog;
import app.core.shared.calendar.picker.config.PickerConfig;
import app.core.shared.calendar.picker.data.PickerType;
import app.core.shared.calendar.picker.data.WheelTime;
import app.core.shared.calendar.picker.listener.OnTimeSetListener;
import app.core.shared.data.ConversationManager;
import app.core.shared.data.chat.Conversation;
import app.core.shared.data.group.GroupManager;
import app.core.shared.image.AvatarLoader;
import app.core.shared.listener.SelectionListener;
import app.core.shared.model.CalendarOptions;
import app.core.shared.model.Event;
import app.core.shared.model.Group;
import app.core.shared.model.Site;
import app.core.shared.model.User;
import app.core.shared.util.common.helper.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class AddCalendarActivity extends BaseActivity implements SelectionListener, OnTimeSetListener {

    /**
     * After onCreate its selectedUids is the same list object as this activity's selectedUids, so
     * the save path can read either one and see the same selection.
     */
    public UserAdapter userAdapter;
    /**
     * Conversation of the chosen group; its members become the students list.
     */
    public Conversation groupData;

    public TextView startDateView;
    public TextView startWeekdayView;
    public TextView endDateView;
    public TextView endWeekdayView;
    public TextView durationView;

    public TextView locationContentView;
    public TextView repeatContentView;
    public TextView reminderTimeView;
    public TextView studentNameView;
    public TextView studentTitleView;

    public RecyclerView userList;
    public EditText titleInput;
    public EditText contentInput;
    public ImageView wholeDayIndicator;
    public ImageView courseIndicator;
    public LinearLayout locationLayout;
    public LinearLayout repeatLayout;
    public RelativeLayout studentLayout;
    public LinearLayout startTimeLayout;
    public LinearLayout endTimeLayout;
    public LinearLayout repeatSetLayout;
    public LinearLayout locationSetLayout;
    public LinearLayout remindLayout;
    public ImageView studentAvatarView;


    public Group group;
    public Event event;
    public LocalDate selectedDate;

    /**
     * Members of the group's conversation; a new event starts with all of them selected as users.
     */
    public List<User> students;
    public List<String> selectedUids;

    /**
     * Each expand flag is set once its row opens; when both are set, the remind layout is hidden.
     */
    public boolean repeatOpen = false;
    public boolean locationOpen = false;
    /**
     * Slot 0 receives the AddCalendarTask queued at the end of onCreate and slot 1 the create
     * callback; onDestroy clears the queue.
     */
    public final TaskQueue requestManager = new TaskQueue(2);
    public TimePickerDialog datePicker;

    public User selectedStudent;
    /**
     * start_time_layout sets 0 and end_time_layout sets 1 just before the picker is shown.
     */
    public int pickerTarget = 0;//开始时间 结束时间
    /**
     * True when an Event came in the intent; it selects the edit title and makes save call
     * updateEvent instead of createEvent.
     */
    public boolean editMode = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Receives the row that shows the chosen label; branches that return early never reach the
        // shared setText at the end.
        TextView textView;
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a null intent is ignored; resultCode is not checked, so any returned intent is
        // applied.
        if (intent != null) {
            // A missing position reads as 0, which is "no reminder" for code 0 and the first
            // repeat value for code 1.
            int intExtra = intent.getIntExtra("selectedPosition", 0);
            String stringExtra = intent.getStringExtra("selectedContent");
            if (requestCode == 0) {
                Event remindEvent = this.event;
                // The position indexes remindMinutes directly, so it must lie within that array.
                remindEvent.minute_before = CalendarOptions.remindMinutes[intExtra];
                // Position 0 means no reminder, so it sets remind to false and any other position
                // sets it to true.
                remindEvent.remind = intExtra > 0;
                textView = this.reminderTimeView;
            } else if (requestCode == 1) {
                // Request code 1 returns from the repeat setting screen; the position indexes
                // repeatValues the same way.
                this.event.repeat = CalendarOptions.repeatValues[intExtra];
                textView = this.repeatContentView;
            } else if (requestCode == 2) {
                // Request code 2 returns a Site from SiteSearchActivity.
                Site site = (Site) intent.getSerializableExtra("data");
                // The loc text is rebuilt from the picked site's coordinates, replacing any
                // earlier value. With coordinates {1.5, 2.5}, the result is "1.5,2.5".
                this.event.loc_name = site.site;
                this.event.loc = "";
                Double[] coordinates = site.coordinates;
                if (coordinates != null && coordinates.length > 0) {
                    for (int index = 0; index < site.coordinates.length; index++) {
                        if (index > 0) {
                            this.event.loc = this.event.loc + ",";
                        }
                        this.event.loc = this.event.loc + site.coordinates[index];
                    }
                }
                textView = this.locationContentView;
                // The row shows the site name, not the selectedContent string.
                stringExtra = site.site;
            } else if (requestCode == 3 && !stringExtra.equals(this.selectedStudent.uid)) {
                User student = GroupManager.getUser(stringExtra);
                this.selectedStudent = student;
                this.studentNameView.setText(student.name);
                AvatarLoader.load(this.studentAvatarView, stringExtra);
                return;
            } else {
                return;
            }
            // For reminder and repeat, the label shown is the text returned by
            // PropertySettingActivity.
            textView.setText(stringExtra);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Swaps the collapsed location entry for the full location row; if the repeat row is
            // already expanded, the remind layout is hidden as well.
            case R.id.calendar_location_set:
                this.locationSetLayout.setVisibility(View.GONE);
                this.locationLayout.setVisibility(View.VISIBLE);
                this.repeatLayout.setOnClickListener(this);
                this.locationOpen = true;
                if (this.repeatOpen) {
                    this.remindLayout.setVisibility(View.GONE);
                    return;
                }
                return;
            case R.id.calendar_reminder_time:
                // Setting type 0 asks PropertySettingActivity for a reminder and preselects the
                // index of the current minute_before; the answer returns under request code 0.
                Intent reminderIntent = new Intent(this, PropertySettingActivity.class);
                reminderIntent.putExtra("extra_key_setting_type", 0);
                reminderIntent.putExtra("extra_key_selected_item", CalendarOptions.indexOfRemind(this.event.minute_before));
                startActivityForResult(reminderIntent, 0);
                return;
            // Mirrors the location case: this expands the repeat row, and the remind layout is
            // hidden once both rows are open.
            case R.id.calendar_repeat_set:
                this.repeatSetLayout.setVisibility(View.GONE);
                this.repeatLayout.setVisibility(View.VISIBLE);
                this.repeatLayout.setOnClickListener(this);
                this.repeatOpen = true;
                if (this.locationOpen) {
                    this.remindLayout.setVisibility(View.GONE);
                    return;
                }
                return;
            case R.id.end_time_layout:
                // Marks the end time as the picker's target.
                this.pickerTarget = 1;
                this.datePicker.g(n(), "all");
                return;
            case R.id.left_image_view:
                onBackPressed();
                return;
            case R.id.location_view:
                startActivityForResult(new Intent(this, SiteSearchActivity.class), 2);
                return;
            case R.id.net_course_indicator:
                // Turns the course flag on when the indicator was unselected (type 1) and off
                // otherwise (type 0). Turning it on forces weekly repeat "W" with entry 2 of
                // cal_repeat; turning it off resets to "N" with entry 0, so any repeat chosen
                // earlier is overwritten.
                Event courseEvent = this.event;
                courseEvent.type = !this.courseIndicator.isSelected() ? 1 : 0;
                this.courseIndicator.setSelected(this.event.type == 1);
                if (this.event.type == 1) {
                    setStudentRowVisible(true);
                    this.event.repeat = "W";
                    this.repeatContentView.setText(getResources().getStringArray(R.array.cal_repeat)[2]);
                    return;
                }
                setStudentRowVisible(false);
                this.event.repeat = "N";
                this.repeatContentView.setText(getResources().getStringArray(R.array.cal_repeat)[0]);
                return;
            case R.id.repeat_view:
                Intent repeatIntent = new Intent(this, PropertySettingActivity.class);
                repeatIntent.putExtra("extra_key_setting_type", 1);
                repeatIntent.putExtra("extra_key_selected_item", CalendarOptions.indexOfRepeat(this.event.repeat));
                startActivityForResult(repeatIntent, 1);
                return;
            case R.id.right_text_view:
                // Checks run in this order: at least one user is selected; title and content are
                // copied from the inputs; a course gets the selected student added once; the title
                // must be non-empty and a course must have a student; start must be strictly
                // before end. For example, start equal to end is rejected with start_beyond_end.
                if (this.userAdapter.selectedUids.size() <= 0) {
                    UiUtils.showToast(R.string.user_list_empty);
                    return;
                }
                this.event.title = this.titleInput.getText().toString();
                this.event.content = this.contentInput.getText().toString();
                Event savingEvent = this.event;
                if (savingEvent.type == 1 && this.selectedStudent != null && !savingEvent.students.contains(this.selectedStudent.uid)) {
                    this.event.students.add(this.selectedStudent.uid);
                }
                if (TextUtils.isEmpty(this.event.title) || (this.event.type == 1 && this.event.students.size() == 0)) {
                    UiUtils.showToast(R.string.title_empty);
                    return;
                }
                Event checkedEvent = this.event;
                if (checkedEvent.start >= checkedEvent.end) {
                    UiUtils.showToast(R.string.start_beyond_end);
                    return;
                }
                // users is rebuilt from selectedUids on every save attempt, so pressing finish
                // twice does not add duplicates.
                checkedEvent.users.clear();
                this.event.users.addAll(this.selectedUids);
                Dialog dialog = r.w1(this, R.string.wait_save, this.requestManager, 0);
                // An edit updates by event id, and its callback is not added to requestManager.
                if (this.editMode) {
                    UpdateEventCallback updateCallback = new UpdateEventCallback(this, dialog);
                    ApiService service = Api.service;
                    Event updatedEvent = this.event;
                    Api.schedule(service.updateEvent(updatedEvent.id, updatedEvent)).subscribe(updateCallback);
                    return;
                }
                CreateEventCallback createCallback = new CreateEventCallback(this, dialog);
                // The create callback takes slot 1, so onDestroy's clear covers it.
                this.requestManager.add(1, createCallback);
                Api.schedule(Api.service.createEvent(this.event)).subscribe(createCallback);
                return;
            case R.id.start_time_layout:
                this.pickerTarget = 0;
                this.datePicker.g(n(), "all");
                return;
            case R.id.student_layout:
                Intent studentIntent = new Intent(this, OnlineStudentSelectActivity.class);
                studentIntent.putExtra("extra_key_group_id", this.group.id);
                studentIntent.putExtra("extra_key_selected_uid", this.selectedStudent.uid);
                startActivityForResult(studentIntent, 3);
                return;
            case R.id.whole_day_indicator:
                // Toggles all_day from the indicator's previous state and mirrors it back onto the
                // indicator.
                Event dayEvent = this.event;
                dayEvent.all_day = !this.wholeDayIndicator.isSelected();
                this.wholeDayIndicator.setSelected(this.event.all_day);
                if (this.wholeDayIndicator.isSelected()) {
                    // All-day spans 09:00:00 to 23:59:59 on selectedDate. updateTimeView would
                    // show "14 h 59 min" here (the 59 s remainder is dropped), so the one_day text
                    // must be set after both calls to replace it.
                    this.event.start = new DateTime(this.selectedDate.getYear(), this.selectedDate.getMonthOfYear(), this.selectedDate.getDayOfMonth(), 9, 0, 0).getMillis();
                    updateTimeView(true, this.event.start);
                    this.event.end = new DateTime(this.selectedDate.getYear(), this.selectedDate.getMonthOfYear(), this.selectedDate.getDayOfMonth(), 23, 59, 59).getMillis();
                    updateTimeView(false, this.event.end);
                    this.durationView.setText(R.string.one_day);
                    return;
                }
                // Leaving all-day sets start from selectedDate and end one hour (3600000 ms)
                // later.
                Event timedEvent = this.event;
                timedEvent.start = r.Y(this.selectedDate);
                Event shiftedEvent = this.event;
                shiftedEvent.end = shiftedEvent.start + 3600000;
                updateTimeView(true, shiftedEvent.start);
                updateTimeView(false, this.event.end);
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_calendar_layout);
        Intent intent = getIntent();
        // Extras are optional; without a matching group_id the first group in GroupManager.groups
        // is used, so that list must not be empty.
        if (!(intent == null || intent.getExtras() == null)) {
            this.group = GroupManager.getGroup(intent.getExtras().getString("group_id"));
            if (intent.hasExtra("data")) {
                this.event = (Event) intent.getSerializableExtra("data");
            }
            if (intent.hasExtra("date_time")) {
                this.selectedDate = (LocalDate) intent.getSerializableExtra("date_time");
            }
        }
        if (this.group == null) {
            this.group = GroupManager.groups.get(0);
        }
        Conversation conversation = ConversationManager.getConversation(this.group.id);
        this.groupData = conversation;
        this.students = ConversationManager.getMembers(conversation);
        this.selectedUids = new ArrayList<>();
        // Defaults for a new event: first repeat value, reminder at remindMinutes[2] with remind
        // on, empty title, content and location, and a one-hour slot starting at 09:00 on the
        // selected date or at the current time.
        if (this.event == null) {
            Event newEvent = new Event();
            this.event = newEvent;
            newEvent.repeat = CalendarOptions.repeatValues[0];
            newEvent.group_id = this.group.id;
            this.event.minute_before = CalendarOptions.remindMinutes[2];
            Event defaultEvent = this.event;
            defaultEvent.remind = true;
            defaultEvent.title = "";
            defaultEvent.content = "";
            if (this.selectedDate != null) {
                Event datedEvent = this.event;
                // 09:00 on the selected day
                datedEvent.start = this.selectedDate.toDate().getTime() + 32400000;
            } else {
                Event datedEvent = this.event;
                datedEvent.start = System.currentTimeMillis();
            }
            Event timedEvent = this.event;
            timedEvent.all_day = false;
            timedEvent.end = timedEvent.start + 3600000;
            Event locatedEvent = this.event;
            locatedEvent.loc = "";
            locatedEvent.loc_name = "";
            // Every member starts selected as a user of the new event.
            for (User user : this.students) {
                this.selectedUids.add(user.uid);
            }
            // The first member for whom GroupManager.isStudent is true becomes the selected
            // student; if none is, the first member is used, which requires students to be
            // non-empty.
            Iterator<User> it = this.students.iterator();
            while (true) {
                if (it.hasNext()) {
                    User next = it.next();
                    if (GroupManager.isStudent(next.uid)) {
                        this.selectedStudent = next;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (this.selectedStudent == null) {
                this.selectedStudent = this.students.get(0);
            }
        } else {
            // In edit mode selectedStudent stays null when the event has no students. Opening the
            // student row then dereferences it; saving a course skips adding it.
            this.editMode = true;
            // Edit mode restores the selection from the event's users and takes the first entry of
            // its students as the selected student.
            this.selectedUids.addAll(this.event.users);
            List<String> list = this.event.students;
            if (list != null && list.size() > 0) {
                this.selectedStudent = GroupManager.getUser(this.event.students.get(0));
            }
        }
        // Without a date_time extra, the date comes from the event's start, and the all-day toggle
        // and picker later use it.
        if (this.selectedDate == null) {
            this.selectedDate = new LocalDate(this.event.start);
        }
        this.userAdapter = new UserAdapter(this, 1);
        // Shares the list instead of copying it, which is what lets the save path read the
        // selection from the adapter.
        this.userAdapter.selectedUids = this.selectedUids;
        TextView textView = (TextView) findViewById(R.id.center_text_view);
        if (this.editMode) {
            textView.setText(R.string.edit_calendar);
        } else {
            textView.setText(R.string.add_calendar_title);
        }
        findViewById(R.id.left_image_view).setOnClickListener(this);
        TextView textView2 = (TextView) findViewById(R.id.right_text_view);
        textView2.setText(R.string.comm_finish);
        textView2.setOnClickListener(this);
        ImageView imageView = (ImageView) findViewById(R.id.net_course_indicator);
        this.courseIndicator = imageView;
        imageView.setSelected(this.event.type == 1);
        this.courseIndicator.setOnClickListener(this);
        this.titleInput = (EditText) findViewById(R.id.calendar_title);
        this.titleInput.setText(this.event.title);
        this.contentInput = (EditText) findViewById(R.id.calendar_content);
        this.contentInput.setText(this.event.content);
        this.userList = (RecyclerView) findViewById(R.id.user_list);
        // Orientation 0 with no reversal gives a horizontal row of users.
        this.userList.setLayoutManager(new LinearLayoutManager(this, 0, false));
        this.userList.setAdapter(this.userAdapter);
        this.userAdapter.setItems(this.students);
        this.studentLayout = (RelativeLayout) findViewById(R.id.student_layout);
        this.studentNameView = (TextView) findViewById(R.id.online_class_student);
        this.studentTitleView = (TextView) findViewById(R.id.online_class_student_title);
        this.studentAvatarView = (ImageView) findViewById(R.id.student_avatar);
        this.studentLayout.setOnClickListener(this);
        // The student row starts hidden unless the event is already a course.
        if (this.event.type == 1) {
            setStudentRowVisible(true);
        }
        this.startTimeLayout = (LinearLayout) findViewById(R.id.start_time_layout);
        this.startTimeLayout.setOnClickListener(this);
        this.endTimeLayout = (LinearLayout) findViewById(R.id.end_time_layout);
        this.endTimeLayout.setOnClickListener(this);
        this.durationView = (TextView) findViewById(R.id.start_end_duration);
        this.startDateView = (TextView) findViewById(R.id.start_time_date);
        this.startWeekdayView = (TextView) findViewById(R.id.start_time_weekday);
        // durationView and the start views must be found before this call, and the end views
        // before the next, because updateTimeView writes to them.
        updateTimeView(true, this.event.start);
        this.endDateView = (TextView) findViewById(R.id.end_time_date);
        this.endWeekdayView = (TextView) findViewById(R.id.end_time_weekday);
        updateTimeView(false, this.event.end);
        ImageView imageView2 = (ImageView) findViewById(R.id.whole_day_indicator);
        this.wholeDayIndicator = imageView2;
        imageView2.setSelected(this.event.all_day);
        this.wholeDayIndicator.setOnClickListener(this);
        this.reminderTimeView = (TextView) findViewById(R.id.calendar_reminder_time);
        // The label is the cal_remind_period entry at the index of the current minute_before.
        this.reminderTimeView.setText(getResources().getStringArray(R.array.cal_remind_period)[CalendarOptions.indexOfRemind(this.event.minute_before)]);
        this.reminderTimeView.setOnClickListener(this);
        this.remindLayout = (LinearLayout) findViewById(R.id.repeat_remind_set);
        this.repeatLayout = (LinearLayout) findViewById(R.id.repeat_view);
        this.repeatContentView = (TextView) findViewById(R.id.repeat_setting_content);
        this.repeatSetLayout = (LinearLayout) findViewById(R.id.calendar_repeat_set);
        this.repeatSetLayout.setOnClickListener(this);
        int repeatIndex = CalendarOptions.indexOfRepeat(this.event.repeat);
        this.repeatContentView.setText(getResources().getStringArray(R.array.cal_repeat)[repeatIndex]);
        this.locationLayout = (LinearLayout) findViewById(R.id.location_view);
        this.locationLayout.setOnClickListener(this);
        this.locationContentView = (TextView) findViewById(R.id.location_setting_content);
        // An empty loc_name leaves the layout's own text in place.
        if (!TextUtils.isEmpty(this.event.loc_name)) {
            this.locationContentView.setText(this.event.loc_name);
        }
        this.locationSetLayout = (LinearLayout) findViewById(R.id.calendar_location_set);
        this.locationSetLayout.setOnClickListener(this);
        // dayMillis, taken from selectedDate, anchors the picker's range and initial position.
        long dayMillis = r.Y(this.selectedDate);
        PickerConfig config = new PickerConfig();
        config.listener = this;
        config.cancelText = getString(R.string.comm_cancel);
        config.sureText = getString(R.string.common_sure);
        config.titleText = getString(R.string.select_time);
        config.monthText = getString(R.string.month);
        config.dayText = getString(R.string.day);
        config.hourText = getString(R.string.hour);
        config.minuteText = getString(R.string.minute);
        config.yearText = getString(R.string.year);
        config.cyclic = true;
        // selectable range: one year back to fifty years ahead
        config.minTime = new WheelTime(dayMillis - 31536000000L);
        // 31536000000 ms is 365 days and 1576800000000 ms is fifty times that, so leap days are
        // not counted in either bound.
        config.maxTime = new WheelTime(1576800000000L + dayMillis);
        config.currentTime = new WheelTime(dayMillis);
        config.dividerColor = getResources().getColor(R.color.divider);
        config.type = PickerType.ALL;
        config.textColor = getResources().getColor(R.color.textHint);
        config.selectedTextColor = getResources().getColor(R.color.textMajor);
        config.textSize = 14;
        TimePickerDialog picker = new TimePickerDialog();
        picker.config = config;
        this.datePicker = picker;
        // Queued last, after every view and the picker exist.
        this.requestManager.add(0, new AddCalendarTask(this, true));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the queue that holds the startup task and any pending create callback.
        this.requestManager.clear();
    }

    /**
     * The row appears only when it is requested and a student is selected; otherwise the title and
     * row are hidden even if visible was true.
     */
    public final void setStudentRowVisible(boolean visible) {
        User user;
        if (visible && (user = this.selectedStudent) != null) {
            this.studentTitleView.setVisibility(View.VISIBLE);
            this.studentNameView.setText(this.selectedStudent.name);
            this.studentLayout.setVisibility(View.VISIBLE);
            AvatarLoader.load(this.studentAvatarView, user.uid);
            return;
        }
        this.studentTitleView.setVisibility(View.GONE);
        this.studentLayout.setVisibility(View.GONE);
    }

    /**
     * Formats one side of the range using the all_day flag and writes it to the start or end
     * views. The duration is always recomputed from event.start and event.end, not from time, so
     * callers must update the event first.
     */
    public final void updateTimeView(boolean isStart, long time) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date(time));
        String weekday = r.u0(instance.get(Calendar.DAY_OF_WEEK), this);
        if (isStart) {
            this.startDateView.setText(UiUtils.formatTime(time, this.event.all_day));
            this.startWeekdayView.setText(weekday);
        } else {
            this.endDateView.setText(UiUtils.formatTime(time, this.event.all_day));
            this.endWeekdayView.setText(weekday);
        }
        Event current = this.event;
        long duration = current.end - current.start;
        // Example: 5400000 ms gives 1 h and 30 min, shown as x_hour_y_min; 3600000 gives 1 h and 0
        // min, shown as x_hour; 1800000 gives 0 h, shown as y_min. A negative duration has hours
        // of 0 or less, so it also falls into y_min.
        long hours = duration / 3600000;
        long minutes = (duration % 3600000) / 60000;
        if (hours > 0 && minutes > 0) {
            this.durationView.setText(String.format(getString(R.string.x_hour_y_min), Long.valueOf(hours), Long.valueOf(minutes)));
        } else if (hours <= 0) {
            this.durationView.setText(String.format(getString(R.string.y_min), Long.valueOf(minutes)));
        } else if (minutes <= 0) {
            this.durationView.setText(String.format(getString(R.string.x_hour), Long.valueOf(hours)));
        }
    }

    /**
     * Does nothing; the save path reads the selection from userAdapter.selectedUids.
     */
    @Override
    public void onSelectionChanged(int position, int type, Object data) {}
}
