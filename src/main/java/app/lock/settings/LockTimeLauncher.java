/*
 * Opens LockTimeSettingActivity when a duration row is clicked and passes the clicked TimeRange as
 * the "key_set_time_data" extra. The row position is used as the request code, so the result comes
 * back tagged with that row's position.
 */
package app.lock.settings;

import android.content.Intent;

import com.brivanix.kuaibao.control.ui.LockSettingActivity;
import com.brivanix.kuaibao.control.ui.LockTimeSettingActivity;

import app.recycler.ItemClickListener;

import app.lock.schedule.LockSchedule;

public class LockTimeLauncher implements ItemClickListener {
    public final LockSettingActivity activity;

    public LockTimeLauncher(LockSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int actionMode, int pos, Object v) {
        Intent intent = new Intent(activity, LockTimeSettingActivity.class);
        LockSchedule.TimeRange range = (LockSchedule.TimeRange)v;
        intent.putExtra("key_set_time_data", range);
        activity.startActivityForResult(intent, pos);
    }
}
