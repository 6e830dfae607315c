/*
 * Implements StylePopupWindow.SelectionListener while holding the calendar list activity; it adds
 * no behaviour beyond keeping that reference.
 */
package app.calendar.list;

import com.brivanix.kuaibao.calendar.add.CalendarListActivity;

import app.client.core.popup.StylePopupWindow;

public class CalendarListSelectionListener implements StylePopupWindow.SelectionListener {
    public final CalendarListActivity activity;

    public CalendarListSelectionListener(CalendarListActivity activity) {
        this.activity = activity;
    }

}
