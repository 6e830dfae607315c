/*
 * Repeat screen for the shared property-select list, titled calendar repeat, with one row per
 * entry of the cal_repeat array.
 */
package com.brivanix.kuaibao.calendar.add;

import com.brivanix.kuaibao.R;

import app.calendar.list.CalendarPropertySelectActivity;

import app.data.ListItem;

import java.util.ArrayList;
import java.util.List;

public class RepeatSettingActivity extends CalendarPropertySelectActivity {

    @Override
    public int getTitleResId() {
        return R.string.calendar_repeat;
    }

    @Override
    public List<ListItem> getOptions() {
        String[] optionList = getResources().getStringArray(R.array.cal_repeat);
        List<ListItem> options = new ArrayList<>();
        int len = optionList.length;
        // Rows keep the array's order, so a row's position equals the entry's index in the
        // resource.
        for (int i = 0; i < len; i++) {
            options.add(new ListItem(optionList[i]));
        }
        return options;
    }
}
