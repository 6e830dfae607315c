/*
 * Implements StylePopupWindow.SelectionListener for the calendar list activity: the chosen style
 * becomes the current one and shows the 1-, 3- or 7-day schedule, or the month list.
 */
package app.calendar.list;

import com.brivanix.kuaibao.calendar.add.CalendarListActivity;

import app.client.core.popup.StylePopupWindow;

public class CalendarListSelectionListener implements StylePopupWindow.SelectionListener {
    public final CalendarListActivity activity;

    public CalendarListSelectionListener(CalendarListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStyleSelected(int position, String style) {
        activity.currentMode = style;
        if (position < 3) {
            CalendarListActivity.showSchedule(activity, position + 1);
        } else {
            activity.showCalendarList();
        }
    }

}
