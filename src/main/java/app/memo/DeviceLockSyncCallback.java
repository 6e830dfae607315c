/*
 * Copies the server's lock state for the viewed user's devices into the "pref_app" preferences.
 * For each of that user's summaries whose id contains "android", it stores the locked flag, the
 * parent PIN, the online flag and the auto-unlock time under keys ending in the device id. A null
 * or empty map, or no entry for activity.userId, writes nothing.
 */
package app.memo;

import com.brivanix.kuaibao.user.OtherInfoActivity;

import java.util.List;
import java.util.Map;

import d.c.a.http.AuthFailedObserver;
import app.data.DeviceSummary;
import app.util.sys.AppUtils;

public class DeviceLockSyncCallback extends AuthFailedObserver<Map<String, List<DeviceSummary>>> {

    public final OtherInfoActivity activity;

    public DeviceLockSyncCallback(OtherInfoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onResult(int id, Map<String, List<DeviceSummary>> result) {
        DeviceSummary summary;
        if (result != null && result.size() > 0) {
            List<DeviceSummary> summaryList = result.get(activity.userId);
            if (summaryList != null && summaryList.size() > 0) {
                for (int i = 0; i < summaryList.size(); i++) {
                    summary = summaryList.get(i);
                    if (summary.id.contains("android")) {
                        OtherInfoActivity activity = this.activity;
                        // These keys are read back elsewhere: screen_lock_ in DeviceInfoAdapter
                        // and lock_pin_parent_ in AddMemoFragment.
                        AppUtils.putBoolean(activity, "pref_app", "screen_lock_" + summary.id, summary.locked);
                        AppUtils.putString(activity, "pref_app", "lock_pin_parent_" + summary.id, summary.lockPwd);
                        AppUtils.putBoolean(activity, "pref_app", "online_" + summary.id, summary.online);
                        AppUtils.putLong(activity, "pref_app", "auto_unlock_time_" + summary.id, summary.autoUnlock);
                    }
                }
            }
        }
    }
}
