package base.common.app.limit;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.setting.LimitActivity;

import app.permission2.PermissionActivity2;

/** The answer to LimitActivity's request for drawing over other apps: its status row shows it. */
public class OverlayPermissionCallback implements PermissionActivity2.PermissionCallback {
    public final LimitActivity activity;

    public OverlayPermissionCallback(LimitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionResult(boolean granted) {
        activity.limit3Text.setText(granted ? R.string.sys_limit_setting3_open : R.string.sys_limit_setting3);
    }
}
