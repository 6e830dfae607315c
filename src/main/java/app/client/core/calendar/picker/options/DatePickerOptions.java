package app.client.core.calendar.picker.options;

import app.client.core.calendar.picker.listener.DatePickerListener;
import app.client.core.calendar.picker.value.DatePickerMode;
import app.client.core.calendar.picker.value.DateTimeValue;

/**
 * Settings of one date picker: texts, range, starting value, mode, listener and wheel colours.
 */
public class DatePickerOptions {

    public DatePickerListener listener;
    public String cancelText;
    public String confirmText;
    public String titleText;
    public String yearLabel;
    public String monthLabel;
    public String dayLabel;
    public String hourLabel;
    public String minuteLabel;
    public boolean showLabel;
    public DateTimeValue minValue;
    public DateTimeValue maxValue;
    public DateTimeValue currentValue;
    public DatePickerMode mode = DatePickerMode.ALL;
    public int dividerColor;
    public int hintColor;
    public int textColor;
    public int textSize;
}
