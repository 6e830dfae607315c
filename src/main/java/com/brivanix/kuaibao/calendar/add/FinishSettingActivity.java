/*
 * Repeat-end screen built on the shared property-select list, where row 0 means the repeat never
 * stops and row 1 opens a year-month-day picker around the event date. The picked time, or 0, is
 * kept in endTime and returned under the endTime extra with RESULT_OK through putSelectionResult.
 * The event date arrives as the date_time extra in onCreate.
 */
package com.brivanix.kuaibao.calendar.add;

import android.content.Intent;
import android.os.Bundle;

import com.brivanix.kuaibao.R;

import app.calendar.list.CalendarPropertySelectActivity;

import app.data.ListItem;
import app.client.core.calendar.picker.BirthdayPicker;
import app.client.core.calendar.picker.options.DatePickerOptions;
import app.client.core.calendar.picker.value.DatePickerMode;
import app.client.core.calendar.picker.value.DateTimeValue;
import app.client.core.calendar.picker.listener.DatePickerListener;

import core.chat.ChatHelper;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

public class FinishSettingActivity extends CalendarPropertySelectActivity implements DatePickerListener {
    public BirthdayPicker pickerDialog;
    public LocalDate selectedDate;
    /**
     * Chosen end in milliseconds; 0 stands for never stop.
     */
    public long endTime = 0;

    @Override
    public int getTitleResId() {
        return R.string.repeat_stop;
    }

    @Override
    public void putSelectionResult() {
        Intent intent = new Intent();
        intent.putExtra("endTime", endTime);
        setResult(RESULT_OK, intent);
    }

    @Override
    public List<ListItem> getOptions() {
        List<ListItem> options = new ArrayList<>();
        options.add(new ListItem(getString(R.string.repeat_never_stop)));
        options.add(new ListItem(getString(R.string.time_setting)));
        return options;
    }

    @Override
    public void onSelectionChanged() {
        // Position 1 is the "time setting" row; position 0, "never stop", opens no picker and
        // resets endTime to 0.
        if (selectedPosition == 0) {
            endTime = 0;
        }
        if (selectedPosition == 1) {
            // The picker's current value and both range limits are measured from this instant,
            // which comes from the date_time extra read in onCreate.
            long dateTime = ChatHelper.toMillis(selectedDate);
            DatePickerOptions options = new DatePickerOptions();
            options.listener = this;
            options.cancelText = getString(R.string.comm_cancel);
            options.confirmText = getString(R.string.common_sure);
            options.titleText = getString(R.string.select_time);
            options.monthLabel = getString(R.string.month);
            options.dayLabel = getString(R.string.day);
            options.yearLabel = getString(R.string.year);
            options.showLabel = true;

            // range: 365 days before to 50 * 365 days after the selected date
            options.minValue = new DateTimeValue(dateTime - 31536000000L);
            options.maxValue = new DateTimeValue(1576800000000L + dateTime);
            options.currentValue = new DateTimeValue(dateTime);
            options.dividerColor = getResources().getColor(R.color.divider);
            options.mode = DatePickerMode.YEAR_MONTH_DAY;
            options.hintColor = getResources().getColor(R.color.textHint);
            options.textColor = getResources().getColor(R.color.textMajor);
            options.textSize = 14;
            // A new picker is built each time row 1 is chosen, replacing the reference kept in
            // pickerDialog.
            pickerDialog = new BirthdayPicker();
            pickerDialog.options = options;
            pickerDialog.show(getSupportFragmentManager(), "all");
        }
    }

    @Override
    public void onDateSelected(BirthdayPicker picker, long milliseconds) {
        // Only the latest pick is kept; choosing "never stop" afterwards clears it.
        endTime = milliseconds;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, selectedDate stays null.
        if (getIntent().hasExtra("date_time")) {
            selectedDate = (LocalDate) getIntent().getSerializableExtra("date_time");
        }
    }
}
