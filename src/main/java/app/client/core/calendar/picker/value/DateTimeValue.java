package app.client.core.calendar.picker.value;

/**
 * One point in time given to the date picker (a bound or the value it opens at), in milliseconds.
 */
public class DateTimeValue {

    public final long millis;

    public DateTimeValue(long millis) {
        this.millis = millis;
    }
}
