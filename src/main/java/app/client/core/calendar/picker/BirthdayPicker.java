package app.client.core.calendar.picker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import app.client.core.calendar.picker.options.DatePickerOptions;
import app.client.core.calendar.picker.value.DatePickerMode;

/**
 * The app's date (and time) picker dialog: a date within the options' range, plus hour and minute
 * in mode ALL; confirming tells the options' listener the time picked, in milliseconds.
 */
public class BirthdayPicker extends DialogFragment {

    public DatePickerOptions options;
    public DatePicker datePicker;
    public TimePicker timePicker;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        Calendar current = Calendar.getInstance();
        if (options.currentValue != null) {
            current.setTimeInMillis(options.currentValue.millis);
        }
        datePicker = new DatePicker(requireContext());
        if (options.minValue != null) {
            datePicker.setMinDate(options.minValue.millis);
        }
        if (options.maxValue != null) {
            datePicker.setMaxDate(options.maxValue.millis);
        }
        datePicker.updateDate(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
        layout.addView(datePicker);
        if (options.mode == DatePickerMode.ALL) {
            timePicker = new TimePicker(requireContext());
            timePicker.setIs24HourView(true);
            timePicker.setHour(current.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(current.get(Calendar.MINUTE));
            layout.addView(timePicker);
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(options.titleText)
                .setView(layout)
                .setNegativeButton(options.cancelText, null)
                .setPositiveButton(options.confirmText, (dialog, which) -> confirm())
                .create();
    }

    /** Tells the listener the picked time, kept within the range. */
    public void confirm() {
        Calendar picked = Calendar.getInstance();
        picked.clear();
        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        if (timePicker != null) {
            picked.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            picked.set(Calendar.MINUTE, timePicker.getMinute());
        }
        long millis = picked.getTimeInMillis();
        if (options.minValue != null && millis < options.minValue.millis) {
            millis = options.minValue.millis;
        }
        if (options.maxValue != null && millis > options.maxValue.millis) {
            millis = options.maxValue.millis;
        }
        if (options.listener != null) {
            options.listener.onDateSelected(this, millis);
        }
    }
}
