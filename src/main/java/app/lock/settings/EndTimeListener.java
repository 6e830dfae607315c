/*
 * Receives the end time from a time picker and writes the hour and minute into the activity's
 * shared TimeRange. It then shows that time formatted by LockSchedule.formatTime;
 * StartTimeListener does the same for the start fields.
 */
package app.lock.settings;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.brivanix.kuaibao.control.ui.LockTimeSettingActivity;

import app.lock.schedule.LockSchedule;

public final class EndTimeListener implements TimePickerDialog.OnTimeSetListener {
    public final LockTimeSettingActivity activity;

    public EndTimeListener(LockTimeSettingActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hour, int minute) {
        activity.timeRange.endHour = hour;
        activity.timeRange.endMinute = minute;
        activity.endTimeText.setText(LockSchedule.formatTime(hour, minute));
    }
}
