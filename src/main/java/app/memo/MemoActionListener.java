package app.memo;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.control.ui.LockSettingActivity;
import com.brivanix.kuaibao.rtc.RtcViewActivity;
import com.brivanix.kuaibao.user.MemoManagementActivity;

import app.recycler.ItemClickListener;
import app.data.DeviceInfo;
import app.util.sys.AppUtils;
import core.chat.ChatHelper;

/**
 * Routes clicks on device rows from DeviceInfoAdapter. Code 200 opens the remote screen view and
 * 202 opens the lock settings for that device, but only while the user is online; when the user is
 * offline, any device click shows a toast instead. Items that are not DeviceInfo are ignored.
 */
public class MemoActionListener implements ItemClickListener {
    public final MemoManagementActivity activity;

    public MemoActionListener(MemoManagementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int eventId, int position, Object item) {
        if (item instanceof DeviceInfo) {
            DeviceInfo device = (DeviceInfo) item;
            String id = device.id;
            MemoManagementActivity activity = this.activity;
            if (ChatHelper.isOnline(activity.userInfo)) {
                if (eventId == 200) {
                    RtcViewActivity.launch(activity, id);
                } else if (eventId == 202) {
                    LockSettingActivity.openLockSetting(activity, id, device.name);
                }
            } else {
                AppUtils.showToast(R.string.children_offline);
            }
        }
    }
}
