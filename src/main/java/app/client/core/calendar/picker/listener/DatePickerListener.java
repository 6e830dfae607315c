package app.client.core.calendar.picker.listener;

import app.client.core.calendar.picker.BirthdayPicker;

/**
 * Told the time picked when the date picker is confirmed.
 */
public interface DatePickerListener {

    void onDateSelected(BirthdayPicker picker, long millis);
}
