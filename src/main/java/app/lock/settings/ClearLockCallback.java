/*
 * Handles the response to a lock-configuration request. It calls requests.dispose2(3) on the
 * activity, then applies the returned LockConfig (or null) to the session's schedule. A non-null
 * config also supplies the session PIN. The screen is then redrawn.
 */
package app.lock.settings;

import com.brivanix.kuaibao.control.ui.LockSettingActivity;

import app.data.LockConfig;
import d.c.a.http.AuthFailedObserver;

public class ClearLockCallback extends AuthFailedObserver {
    public final LockSettingActivity activity;
    public ClearLockCallback(LockSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int code, Object o) {
        LockConfig home = (LockConfig) o;
        activity.requests.dispose2(3);
        if(home != null) {
            activity.lockClient.schedule.applyConfig(home);
            activity.lockClient.setPin(home.lockPassword);
        }else{
            activity.lockClient.schedule.applyConfig(null);
        }
        activity.refreshUi();
    }
}
