package app.client.core.calendar.picker.value;

/**
 * What the date picker asks for: a date with hour and minute, or a date only.
 */
public enum DatePickerMode {
    ALL,
    YEAR_MONTH_DAY
}
