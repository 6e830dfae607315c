/*
 * Edits the start and end time of one schedule row, which arrives in the "key_set_time_data" extra
 * and is returned under the same key. Each time label opens a TimePickerDialog whose listener
 * receives this activity. The back button checks the range, stores its formatted text and finishes
 * with RESULT_OK.
 */
package com.brivanix.kuaibao.control.ui;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import app.ui.base.BaseActivity;
import app.lock.schedule.LockSchedule;
import app.lock.settings.EndTimeListener;
import app.lock.settings.StartTimeListener;
import app.util.sys.AppUtils;

public class LockTimeSettingActivity extends BaseActivity {

    public TextView startTimeText;
    public TextView endTimeText;
    /**
     * The row read from the intent; onClick checks this same object and returns it as the result.
     */
    public LockSchedule.TimeRange timeRange;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.back) {
            int startHour = timeRange.startHour;
            int endHour = timeRange.endHour;
            // The end may not come before the start, though equal times pass. For example, 22:00
            // to 06:00 is refused with a toast and the screen stays open, while 08:00 to 08:00 is
            // accepted.
            if (startHour > endHour || (endHour == startHour && timeRange.endMinute < timeRange.startMinute)) {
                AppUtils.showToast(R.string.warn_for_set_time);
                return;
            }
            // The text form is rebuilt from the four fields before returning, so the caller's
            // "day-timeRange" period string matches the chosen times.
            timeRange.timeRange = LockSchedule.formatRange(startHour, timeRange.startMinute, endHour, timeRange.endMinute);
            Intent intent = new Intent();
            intent.putExtra("key_set_time_data", timeRange);
            setResult(RESULT_OK, intent);
            finish();
        } else if(id == R.id.start_time_value) {
            // The final true selects 24-hour display, and the dialog opens at the row's current
            // start time.
            new TimePickerDialog(LockTimeSettingActivity.this, new StartTimeListener(this), timeRange.startHour, timeRange.startMinute, true).show();
        } else if(id == R.id.end_time_value) {
            new TimePickerDialog(LockTimeSettingActivity.this, new EndTimeListener(this), timeRange.endHour, timeRange.endMinute, true).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_duration);
        if (getIntent() != null) {
            timeRange = (LockSchedule.TimeRange) getIntent().getSerializableExtra("key_set_time_data");
        }
        startTimeText = (TextView) findViewById(R.id.start_time_value);
        startTimeText.setText(LockSchedule.formatTime(timeRange.startHour, timeRange.startMinute));
        endTimeText = (TextView) findViewById(R.id.end_time_value);
        endTimeText.setText(LockSchedule.formatTime(timeRange.endHour, timeRange.endMinute));
        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.custom_duration);
    }
}
