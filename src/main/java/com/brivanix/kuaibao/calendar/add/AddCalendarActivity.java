/*
 * Lets a user create a calendar event for a group session, or edit one passed in under "data", and
 * then saves it to the server. onCreate finds the group, builds a default CalendarEvent or takes
 * the passed one, binds the views and sets up one shared date-time picker; with no group it
 * finishes straight away. Every later step edits the single schedule object in place: clicks, the
 * picker callback onDateSelected, and results from sub-screens that onActivityResult tells apart
 * by request codes 0 to 4. The finish button checks the fields and sends schedule to
 * createCalendar or updateCalendar. The waiting dialog is kept in dialogManager so that onDestroy
 * disposes it.
 */
package com.brivanix.kuaibao.calendar.add;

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

import io.reactivex.Observable;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.site.SiteSearchActivity;

import app.ui.base.BaseActivity;
import app.ui.base.DisposableHolder;
import app.calendar.list.AddCalendarCreateCallback;
import app.calendar.list.AddCalendarEventHandler;
import app.calendar.list.AddCalendarSuccessCallback;
import app.calendar.list.UserListAdapter;
import app.client.core.calendar.picker.BirthdayPicker;
import app.client.core.calendar.picker.listener.DatePickerListener;
import app.client.core.calendar.picker.options.DatePickerOptions;
import app.client.core.calendar.picker.value.DatePickerMode;
import app.client.core.calendar.picker.value.DateTimeValue;
import app.dialog.WaitingDialog;
import d.c.a.http.ApiClient;
import app.im.IMManager;
import app.im.session.SessionManager;
import app.image.AvatarLoader;
import app.recycler.ItemClickListener;
import app.data.CalendarEvent;
import app.data.GroupInfo;
import app.data.ListItem;
import app.data.SiteInfo;
import app.data.UserInfo;
import app.util.sys.AppUtils;
import util.text.IntentUtils;

import core.chat.ChatHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Implements DatePickerListener so that the shared BirthdayPicker reports the chosen millis back
 * through onDateSelected.
 */
public class AddCalendarActivity extends BaseActivity implements ItemClickListener, DatePickerListener {

    /**
     * Key of the intent extra that names the group session; when it is absent,
     * SessionManager.getPreferredSession supplies the group.
     */
    private static final String EXTRA_KEY_GROUP_ID = "group_id";
    public UserListAdapter userAdapter;
    public LinearLayout startTimeLayout;
    public RelativeLayout studentLayout;
    public LinearLayout endTimeLayout;
    public LinearLayout locationSetLayout;
    public LinearLayout repeatSetLayout;
    public LinearLayout endRepeatLayout;
    public LinearLayout locationLayout;
    public LinearLayout repeatLayout;
    public LinearLayout repeatRemindLayout;
    public TextView startDateText;
    public TextView startWeekdayText;
    public TextView endDateText;
    public TextView reminderText;
    public TextView endRepeatText;
    /**
     * Group members from IMManager; they fill the horizontal user list and supply the default
     * participants and the default student.
     */
    public List<UserInfo> members;
    /**
     * Participant uids: every member for a new event, schedule.users for an edited one; on save
     * they are copied into schedule.users.
     */
    public List<String> userIds;
    public EditText titleEdit;
    public EditText contentEdit;
    public ImageView wholeDayIndicator;
    public ImageView netCourseIndicator;
    public TextView wholeDayTitle;

    public TextView repeatText;
    public TextView locationText;
    public TextView durationText;
    public TextView endWeekdayText;
    public RecyclerView userList;
    /**
     * Student tied to an online-course (type 1) event; stays null when the group has no members
     * and the event carries no students.
     */
    public UserInfo selectedStudent;
    public ImageView studentAvatar;
    public TextView studentNameText;
    public TextView studentTitleText;
    /**
     * The one CalendarEvent that every handler changes in place and that is sent as the request
     * body on save.
     */
    public CalendarEvent schedule;
    public GroupInfo group;
    public boolean repeatSetExpanded = false;
    public boolean locationSetExpanded = false;
    public BirthdayPicker timePicker;
    /**
     * Day the event is anchored to: it seeds the picker, the whole-day times and the repeat-end
     * screen, and picker selections never change it.
     */
    public LocalDate date;
    /**
     * Two slots are used: slot 0 holds the AddCalendarEventHandler and slot 1 the latest waiting
     * dialog, and all are disposed in onDestroy.
     */
    public final DisposableHolder dialogManager = new DisposableHolder(2);
    public int pickTarget = 0;
    /**
     * True when a CalendarEvent arrived under "data"; it picks the screen title and whether save
     * calls updateCalendar or createCalendar.
     */
    public boolean editing = false;
    public boolean fromMap = false;
    public boolean forHomework = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_calendar_layout);
        final int[] minutes = ListItem.reminderMinutes;
        Intent intent = getIntent();
        // With no intent or no extras, group stays null and the else branch at the end of onCreate
        // finishes the activity.
        if (intent != null && intent.getExtras() != null) {
            if (intent.hasExtra(EXTRA_KEY_GROUP_ID)) {
                String gid = intent.getExtras().getString(EXTRA_KEY_GROUP_ID);
                group = SessionManager.findSession(gid);
            } else {
                group = SessionManager.getPreferredSession();
            }
            //非第一次
            if(intent.hasExtra("data")){
                schedule = (CalendarEvent) intent.getSerializableExtra("data");
            }
            if (intent.hasExtra("date_time")) {
                date = (LocalDate) intent.getSerializableExtra("date_time");
            }
            if (intent.hasExtra("extra_key_from_map")) {
                fromMap = true;
            }
            if(intent.hasExtra("extra_key_add_sch_for_homework")){
                forHomework = true;
            }
        }
        if (group != null) {
            members = IMManager.getGroupMembers(group);
            userIds = new ArrayList<>();
            if (schedule == null) {
                schedule = new CalendarEvent();
                // A new event starts with the first repeat code, the reminder value at position 2
                // of reminderMinutes and the reminder on.
                schedule.repeat = ListItem.repeatCodes[0];
                schedule.group_id = group.id;
                schedule.minute_before = minutes[2];
                schedule.remind = true;
                schedule.title = "";
                schedule.content = "";
                if (date != null) {
                    // LocalDate.toDate() gives midnight of that day in the default time zone, and
                    // adding 32,400,000 ms (9 × 3,600,000) puts the start at 09:00.
                    schedule.start = date.toDate().getTime() + 9 * 60 * 60 * 1000;
                } else {
                    schedule.start = System.currentTimeMillis();
                }
                schedule.all_day = false;
                // Default length is 3,600,000 ms, so a 09:00 start ends at 10:00.
                schedule.end = schedule.start + 60 * 60 * 1000;
                //默认
                schedule.loc = "";
                schedule.loc_name = "";
                // Every member starts out as a participant.
                for (UserInfo userInfo : members) {
                    userIds.add(userInfo.uid);
                }
                // The first member for whom SessionManager.isListed is true becomes the default
                // student; otherwise the first member is used, if there is one.
                for (UserInfo userInfo : members) {
                    if (SessionManager.isListed(userInfo.uid)) {
                        selectedStudent = userInfo;
                        break;
                    }
                }
                if (null == selectedStudent && members.size() > 0) {
                    selectedStudent = members.get(0);
                }
                if (fromMap) {
                    schedule.type = 1;
                }
                // Runs after the fromMap branch, so when both flags are set the homework preset
                // wins with type 2 and weekly repeat "W".
                if(forHomework){
                    schedule.content = getResources().getString(R.string.homework_time);
                    schedule.title = getResources().getString(R.string.homework_time);
                    schedule.repeat = "W";
                    schedule.remind = true;
                    schedule.type = 2;
                    schedule.minute_before = minutes[2];
                }
            } else {
                //跳转到编辑界面的逻辑
                editing = true;
                // An edited event keeps its stored participants, and its student comes from the
                // first entry of schedule.students when that list is not empty.
                userIds.addAll(schedule.users);
                if (schedule.students != null && schedule.students.size() > 0) {
                    selectedStudent = SessionManager.getUserInfo(schedule.students.get(0));
                }
            }
            // Without a "date_time" extra, the anchor day is taken from the event's start, new or
            // loaded.
            if (date == null) {
                date = new LocalDate(schedule.start);
            }
            userAdapter = new UserListAdapter(this, 1);
            //设置默认选中的，新增和编辑的逻辑都需要在这块
            userAdapter.selectedUids = userIds;
        }
        if (group != null) {
            TextView title = (TextView) findViewById(R.id.center_text_view);
            if (editing) {
                title.setText(R.string.edit_calendar);
            } else {
                title.setText(R.string.add_calendar_title);
            }
            if(forHomework){
                // The homework title replaces either the edit or the add title.
                title.setText(R.string.set_self_study_time);
            }
            View leftButton = findViewById(R.id.left_image_view);
            leftButton.setOnClickListener(this);
            TextView rightButton = (TextView) findViewById(R.id.right_text_view);
            rightButton.setText(R.string.comm_finish);
            rightButton.setOnClickListener(this);
            netCourseIndicator = (ImageView) findViewById(R.id.net_course_indicator);
            netCourseIndicator.setOnClickListener(this);
            titleEdit = (EditText) findViewById(R.id.calendar_title);
            titleEdit.setText(schedule.title);
            contentEdit = (EditText) findViewById(R.id.calendar_content);
            contentEdit.setText(schedule.content);
            userList = (RecyclerView) findViewById(R.id.user_list);
            userList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            userList.setAdapter(userAdapter);
            userAdapter.replaceAll(members);

            studentLayout = (RelativeLayout) findViewById(R.id.student_layout);
            studentNameText = (TextView) findViewById(R.id.online_class_student);
            studentTitleText = (TextView) findViewById(R.id.online_class_student_title);
            studentAvatar = (ImageView) findViewById(R.id.student_avatar);
            studentLayout.setOnClickListener(this);
            // refreshTypeUi further down repeats this call for type 1, after all the views it
            // touches are bound.
            if (schedule.type == 1) {
                updateStudentView(true);
            }

            startTimeLayout = (LinearLayout) findViewById(R.id.start_time_layout);
            startTimeLayout.setOnClickListener(this);
            endTimeLayout = (LinearLayout) findViewById(R.id.end_time_layout);
            endTimeLayout.setOnClickListener(this);
            // durationText is bound before the first showTime because every showTime call rewrites
            // the duration label; showTime(true, ...) only writes the start views, so the end
            // views can still be unbound.
            durationText = (TextView) findViewById(R.id.start_end_duration);
            startDateText = (TextView) findViewById(R.id.start_time_date);
            startWeekdayText = (TextView) findViewById(R.id.start_time_weekday);
            showTime(true, schedule.start);
            endDateText = (TextView) findViewById(R.id.end_time_date);
            endWeekdayText = (TextView) findViewById(R.id.end_time_weekday);
            showTime(false, schedule.end);
            wholeDayIndicator = (ImageView) findViewById(R.id.whole_day_indicator);
            wholeDayIndicator.setSelected(schedule.all_day);
            wholeDayIndicator.setOnClickListener(this);
            wholeDayTitle = (TextView) findViewById(R.id.whole_day_title);
            reminderText = (TextView) findViewById(R.id.calendar_reminder_time);
            // The reminder label is looked up by the index of minute_before in the
            // cal_remind_period array, the same index that is later passed to
            // RemindSettingActivity.
            int minuteIndex = ListItem.minuteIndex(schedule.minute_before);
            reminderText.setText(getResources().getStringArray(R.array.cal_remind_period)[minuteIndex]);
            reminderText.setOnClickListener(this);
            repeatRemindLayout = (LinearLayout) findViewById(R.id.repeat_remind_set);
            repeatLayout = (LinearLayout) findViewById(R.id.repeat_view);
            repeatText = (TextView) findViewById(R.id.repeat_setting_content);
            repeatSetLayout = (LinearLayout) findViewById(R.id.calendar_repeat_set);
            repeatSetLayout.setOnClickListener(this);
            endRepeatLayout = (LinearLayout) findViewById(R.id.end_repeat);
            endRepeatText = (TextView) findViewById(R.id.repeat_stop_content);
            // A finish of zero or less means the repeat has no end date.
            if (schedule.finish > 0) {
                endRepeatText.setText(AppUtils.formatDateTime(schedule.finish, schedule.all_day));
            } else {
                endRepeatText.setText(R.string.repeat_never_stop);
            }
            int repeatIndex = ListItem.repeatIndex(schedule.repeat);
            repeatText.setText(getResources().getStringArray(R.array.cal_repeat)[repeatIndex]);
            locationLayout = (LinearLayout) findViewById(R.id.location_view);
            locationLayout.setOnClickListener(this);
            locationText = (TextView) findViewById(R.id.location_setting_content);
            // An empty loc_name leaves the layout's default text in place.
            if (!TextUtils.isEmpty(schedule.loc_name)) {
                locationText.setText(schedule.loc_name);
            }
            locationSetLayout = (LinearLayout) findViewById(R.id.calendar_location_set);
            locationSetLayout.setOnClickListener(this);
            // This runs after the repeat text was filled from schedule.repeat, and it overwrites
            // schedule.repeat by type. Type 1 or 2 becomes "W" and any other type becomes "N".
            // An event opened for editing keeps its stored repeat.
            String loadedRepeat = schedule.repeat;
            refreshTypeUi();
            if (editing) {
                schedule.repeat = loadedRepeat;
                repeatText.setText(getResources().getStringArray(R.array.cal_repeat)[ListItem.repeatIndex(loadedRepeat)]);
            }

            // Picker anchor from date; the bounds below subtract 31,536,000,000 ms (365 ×
            // 86,400,000) and add 1,576,800,000,000 ms (50 × 365 days), so leap days are not
            // counted.
            long time = ChatHelper.startMillisOf(date);
            DatePickerOptions options = new DatePickerOptions();
            options.listener = this;
            options.cancelText = getString(R.string.comm_cancel);
            options.confirmText = getString(R.string.common_sure);
            options.titleText = getString(R.string.select_time);
            options.monthLabel = getString(R.string.month);
            options.dayLabel = getString(R.string.day);
            options.hourLabel = getString(R.string.hour);
            options.minuteLabel = getString(R.string.minute);
            options.yearLabel = getString(R.string.year);
            options.showLabel = true;
            // one year back, fifty years ahead
            options.minValue = new DateTimeValue(time - 31536000000L);
            options.maxValue = new DateTimeValue(1576800000000L + time);
            options.currentValue = new DateTimeValue(time);
            options.dividerColor = getResources().getColor(R.color.divider);
            options.mode = DatePickerMode.ALL;
            options.hintColor = getResources().getColor(R.color.textHint);
            options.textColor = getResources().getColor(R.color.textMajor);
            options.textSize = 14;
            // The one picker instance serves both the start row and the end row; pickTarget
            // decides which field a selection updates.
            timePicker = new BirthdayPicker();
            timePicker.options = options;

            dialogManager.set(0, new AddCalendarEventHandler(this, true));
        } else {
            finish();
        }
    }

    /**
     * Shows the student row only when show is true and a student exists; in every other case the
     * title and the row are hidden and the name text is left as it was.
     */
    public final void updateStudentView(boolean show) {
        if (show && selectedStudent != null) {
            studentTitleText.setVisibility(View.VISIBLE);
            studentNameText.setText(SessionManager.getDisplayName(selectedStudent));
            studentLayout.setVisibility(View.VISIBLE);
            AvatarLoader.loadAvatarById(studentAvatar, selectedStudent.uid);
        } else {
            studentTitleText.setVisibility(View.GONE);
            studentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the event handler and any waiting dialog, whose subscription is the save
        // callback.
        dialogManager.disposeAll();
    }

    /**
     * time only sets the date and weekday text of one row; the duration is always worked out from
     * schedule.end minus schedule.start, so callers must update both fields before their last
     * call.
     */
    public final void showTime(boolean start, long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        String week = ChatHelper.weekdayName(calendar.get(Calendar.DAY_OF_WEEK), this);
        if (start) {
            startDateText.setText(AppUtils.formatDateTime(time, schedule.all_day));
            startWeekdayText.setText(week);
        } else {
            endDateText.setText(AppUtils.formatDateTime(time, schedule.all_day));
            endWeekdayText.setText(week);
        }
        long length = schedule.end - schedule.start;
        // For example, a length of 5,400,000 ms gives h = 1 and m = 30 (hours and minutes),
        // 3,600,000 gives h = 1 and m = 0 (hours only), and 1,800,000 gives h = 0 and m = 30
        // (minutes only); leftover seconds are dropped.
        long h = length / (60 * 60 * 1000);
        long m = length % (60 * 60 * 1000) / (60 * 1000);
        if (h > 0 && m > 0) {
            durationText.setText(String.format(getString(R.string.x_hour_y_min), h, m));
        } else if (h <= 0) {
            durationText.setText(String.format(getString(R.string.y_min), m));
        } else if (m <= 0) {
            durationText.setText(String.format(getString(R.string.x_hour), h));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 0) {
                int remindPosition = data.getIntExtra("selectedPosition", 0);
                String remindText = data.getStringExtra("selectedContent");
                // The returned position indexes MINUTE_BEFORE_VALUES directly, so the list screen
                // must use the same order. Position 0 ("None") turns the reminder off.
                schedule.minute_before = ListItem.reminderMinutes[remindPosition];
                schedule.remind = remindPosition > 0;
                reminderText.setText(remindText);
            } else if (requestCode == 1) {
                int repeatIndex = data.getIntExtra("selectedPosition", 0);
                String repeatString = data.getStringExtra("selectedContent");
                // The returned position indexes repeatCodes, so RepeatSettingActivity must list
                // repeats in that order.
                schedule.repeat = ListItem.repeatCodes[repeatIndex];
                repeatText.setText(repeatString);
            } else if (requestCode == 4) {
                // A returned time of 0 (also the default when the extra is missing) clears the
                // repeat end, shown as never stopping.
                long time = data.getLongExtra("endTime", 0L);
                if (time > 0) {
                    endRepeatText.setText(AppUtils.formatDateTime(time, schedule.all_day));
                } else {
                    endRepeatText.setText(R.string.repeat_never_stop);
                }
                schedule.finish = time;
            } else if (requestCode == 2) {
                SiteInfo siteInfo = (SiteInfo) data.getSerializableExtra("data");
                // loc_name is always replaced, but loc is replaced only when coordinates are
                // present and not empty; otherwise the earlier coordinates stay.
                schedule.loc_name = siteInfo.site;
                if (siteInfo.coordinates != null && siteInfo.coordinates.length > 0) {
                    // the new coordinates replace any earlier location
                    schedule.loc = "";
                    // Joins the coordinates with commas, so two elements a and b give "a,b" with
                    // no trailing separator.
                    for (int i = 0; i < siteInfo.coordinates.length; i++) {
                        if (i > 0) {
                            schedule.loc = schedule.loc + ",";
                        }
                        schedule.loc = schedule.loc + siteInfo.coordinates[i];
                    }
                }
                locationText.setText(siteInfo.site);
            } else if (requestCode == 3) {
                String uid = data.getStringExtra("selectedContent");
                // Picking the same student again returns early and skips the lookup and the avatar
                // reload.
                if (uid.equals(selectedStudent.uid)) {
                    return;
                }
                selectedStudent = SessionManager.getUserInfo(uid);
                studentNameText.setText(SessionManager.getDisplayName(selectedStudent));
                AvatarLoader.loadAvatarById(studentAvatar, uid);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_image_view) {
            finish();
        } else if (id == R.id.right_text_view) {
            // finish
            boolean userEmpty = (userAdapter.selectedUids.size() <= 0);
            if (userEmpty) {
                AppUtils.showToast(R.string.user_list_empty);
                return;
            }
            String title = IntentUtils.textOf(titleEdit);
            String content = IntentUtils.textOf(contentEdit);
            schedule.title = title;
            schedule.content = content;
            // Title and content are copied into schedule before validation, so they remain there
            // even when a check below fails.
            if (schedule.type == 1) {
                // An online-course event keeps only the currently selected student, if any.
                schedule.students.clear();
                if (selectedStudent != null) {
                    schedule.students.add(selectedStudent.uid);
                }
            }
            // An empty title, or a type 1 event without a student, shows title_empty; the
            // start-before-end check only runs once this passes.
            if (!TextUtils.isEmpty(title) && (schedule.type != 1 || schedule.students.size() != 0)) {
                if (schedule.start >= schedule.end) {
                    AppUtils.showToast(R.string.start_beyond_end);
                    return;
                }
                // The event's participant list is replaced, not merged, with the current uids.
                schedule.users.clear();
                schedule.users.addAll(userIds);
                if (editing) {
                    WaitingDialog updateWaitingDialog = new WaitingDialog(this);
                    updateWaitingDialog.layoutRes = R.layout.dialog_waiting;
                    updateWaitingDialog.setMessageRes(R.string.wait_save);
                    // The callback is both the subscriber and the dialog's subscription; storing
                    // the dialog in slot 1 lets onDestroy dispose the call while it is still
                    // pending.
                    Observable call = ApiClient.applySchedulers(ApiClient.api.updateCalendar(schedule.id, schedule));
                    AddCalendarSuccessCallback callback = new AddCalendarSuccessCallback(this);
                    call.subscribe(callback);
                    updateWaitingDialog.subscription = callback;
                    updateWaitingDialog.show();
                    dialogManager.set(1, updateWaitingDialog);
                } else {
                    WaitingDialog createWaitingDialog = new WaitingDialog(this);
                    createWaitingDialog.layoutRes = R.layout.dialog_waiting;
                    createWaitingDialog.setMessageRes(R.string.wait_save);
                    // Same flow as the update branch, but the request has no id and
                    // AddCalendarCreateCallback handles the response.
                    Observable call = ApiClient.applySchedulers(ApiClient.api.createCalendar(schedule));
                    AddCalendarCreateCallback callback = new AddCalendarCreateCallback(this);
                    call.subscribe(callback);
                    createWaitingDialog.subscription = callback;
                    createWaitingDialog.show();
                    dialogManager.set(1, createWaitingDialog);
                }
            } else {
                AppUtils.showToast(R.string.title_empty);
            }
        } else if (id == R.id.start_time_layout) {
            // pickTarget tells onDateSelected which end of the event the single shared picker is
            // setting. 0 means start and 1 means end.
            pickTarget = 0;
            timePicker.show(getSupportFragmentManager(), "all");
        } else if (id == R.id.end_time_layout) {
            pickTarget = 1;
            timePicker.show(getSupportFragmentManager(), "all");

        } else if (id == R.id.calendar_location_set) {
            // Expanding location also makes the repeat text and repeat-end rows clickable; once
            // both sections are expanded, the combined repeat/remind row is hidden.
            locationSetLayout.setVisibility(View.GONE);
            locationLayout.setVisibility(View.VISIBLE);
            repeatText.setOnClickListener(this);
            endRepeatLayout.setOnClickListener(this);
            locationSetExpanded = true;
            if (repeatSetExpanded) {
                repeatRemindLayout.setVisibility(View.GONE);
            }

        } else if (id == R.id.calendar_repeat_set) {
            // Mirrors the location branch: the repeat rows become clickable, and the combined row
            // is hidden once location is expanded too.
            repeatSetLayout.setVisibility(View.GONE);
            repeatLayout.setVisibility(View.VISIBLE);
            repeatText.setOnClickListener(this);
            endRepeatLayout.setOnClickListener(this);
            repeatSetExpanded = true;
            if (locationSetExpanded) {
                repeatRemindLayout.setVisibility(View.GONE);
            }

        } else if (id == R.id.end_repeat) {
            // set repeat end
            Intent intent = new Intent(this, FinishSettingActivity.class);
            // The repeat-end screen always opens with item 0 selected, plus the anchor day; its
            // result comes back as request code 4.
            intent.putExtra("extra_key_selected_item", 0);
            intent.putExtra("date_time", date);
            startActivityForResult(intent, 4);

        } else if (id == R.id.calendar_reminder_time) {
            // reminder
            Intent intent = new Intent(this, RemindSettingActivity.class);
            // The current reminder index is passed so that the list screen opens on the stored
            // choice.
            int remindIndex = ListItem.minuteIndex(schedule.minute_before);
            intent.putExtra("extra_key_selected_item", remindIndex);
            startActivityForResult(intent, 0);

        } else if (id == R.id.location_view) {
            startActivityForResult(new Intent(this, SiteSearchActivity.class), 2);

        } else if (id == R.id.repeat_setting_content) {
            // set repeat
            Intent intent = new Intent(this, RepeatSettingActivity.class);
            // The current repeat index is passed so that the repeat list opens on it; the result
            // arrives as request code 1.
            int repeatIndex = ListItem.repeatIndex(schedule.repeat);
            intent.putExtra("extra_key_selected_item", repeatIndex);
            startActivityForResult(intent, 1);

        } else if (id == R.id.whole_day_indicator) {
            //switch whole day indicator
            schedule.all_day = !wholeDayIndicator.isSelected();
            wholeDayIndicator.setSelected(schedule.all_day);
            if (wholeDayIndicator.isSelected()) {
                // Whole-day times come from date, not from the current start: 09:00:00 to 23:59:59
                // on the anchor day.
                schedule.start = new DateTime(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth(), 9, 0, 0).getMillis();
                showTime(true, schedule.start);
                schedule.end = new DateTime(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth(), 23, 59, 59).getMillis();
                showTime(false, schedule.end);
                // Set after both showTime calls, because each of them would overwrite the duration
                // label.
                durationText.setText(R.string.one_day);
            } else {
                // Turning whole-day off resets the start to ChatHelper.startMillisOf(date) with a
                // one-hour end, dropping any time picked earlier.
                schedule.start = ChatHelper.startMillisOf(date);
                schedule.end = schedule.start + 60 * 60 * 1000;
                showTime(true, schedule.start);
                showTime(false, schedule.end);
            }

        } else if (id == R.id.net_course_indicator) {
            // A selected indicator switches to type 0 and any other state to type 1, so a type 2
            // homework event becomes type 1 on its first toggle.
            schedule.type = netCourseIndicator.isSelected() ? 0 : 1;
            refreshTypeUi();
        } else if (id == R.id.student_layout) {
            Intent intent = new Intent(this, OnlineStudentSelectActivity.class);
            // Sends the group and the current student so that the selection screen can mark it;
            // the result returns as request code 3.
            intent.putExtra("extra_key_group_id", group.id);
            intent.putExtra("extra_key_selected_uid", selectedStudent.uid);
            startActivityForResult(intent, 3);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Ties the event type to the UI and to the repeat code: type 1 shows the student row, hides
     * the whole-day control and repeats weekly; type 2 repeats weekly; other types do not repeat.
     */
    public final void refreshTypeUi() {
        netCourseIndicator.setSelected(schedule.type == 1);
        if (schedule.type == 1) {
            updateStudentView(true);
            schedule.repeat = "W";
            // Uses fixed positions 2 and 0 of cal_repeat for "W" and "N" instead of repeatIndex,
            // so those array positions must match the codes.
            repeatText.setText(getResources().getStringArray(R.array.cal_repeat)[2]);
            wholeDayTitle.setVisibility(View.GONE);
            wholeDayIndicator.setVisibility(View.GONE);
        } else {
            updateStudentView(false);
            if (schedule.type == 2) {
                schedule.repeat = "W";
                repeatText.setText(getResources().getStringArray(R.array.cal_repeat)[2]);
            } else {
                schedule.repeat = "N";
                repeatText.setText(getResources().getStringArray(R.array.cal_repeat)[0]);
            }
            wholeDayTitle.setVisibility(View.VISIBLE);
            wholeDayIndicator.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onDateSelected(BirthdayPicker dialog, long time) {
        if (pickTarget == 0) {
            schedule.start = time;
            // A new start always moves the end to one hour later and drops the earlier length; an
            // end pick changes only the end, and start >= end is only rejected at save.
            schedule.end = time + 60 * 60 * 1000;
            showTime(true, time);
            showTime(false, schedule.end);
        } else if (pickTarget == 1) {
            schedule.end = time;
            showTime(false, time);
        }
    }

    @Override
    public void onItemClick(int position, int id, Object data) {

    }
}
