package base.common.app.limit;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.setting.LimitActivity;

import app.permission2.PermissionActivity2;

/** The answer to LimitActivity's request for changing system settings: its status row shows it. */
public class WriteSettingsCallback implements PermissionActivity2.PermissionCallback {
    public final LimitActivity activity;

    public WriteSettingsCallback(LimitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionResult(boolean granted) {
        activity.limit4Text.setText(granted ? R.string.sys_limit_setting4_open : R.string.sys_limit_setting4);
    }
}
