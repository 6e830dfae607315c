/*
 * Implements PresenterCallback while holding the CalendarFragment it serves, adding no methods.
 */
package app.calendar.list;

import app.calendar.month.pager.PresenterCallback;

public class CalendarPageListener implements PresenterCallback {
    public final CalendarFragment fragment;

    public CalendarPageListener(CalendarFragment fragment) {
        this.fragment = fragment;
    }
}
