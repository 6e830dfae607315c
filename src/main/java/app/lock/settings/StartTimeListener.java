/*
 * Receives the start time from a time picker and writes the hour and minute into the activity's
 * shared TimeRange start fields. It then shows that time formatted by LockSchedule.formatTime;
 * EndTimeListener mirrors it for the end fields.
 */
package app.lock.settings;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.brivanix.kuaibao.control.ui.LockTimeSettingActivity;

import app.lock.schedule.LockSchedule;

public final class StartTimeListener implements TimePickerDialog.OnTimeSetListener {
    public final LockTimeSettingActivity activity;

    public StartTimeListener(LockTimeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hour, int minute) {
        activity.timeRange.startHour = hour;
        activity.timeRange.startMinute = minute;
        activity.startTimeText.setText(LockSchedule.formatTime(hour, minute));
    }
}
