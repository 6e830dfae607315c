package app.menu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.control.ui.LockSettingActivity;
import com.brivanix.kuaibao.rtc.RtcViewActivity;
import com.brivanix.kuaibao.site.MapAreaActivity;
import com.brivanix.kuaibao.site.SiteListActivity;

import app.data.DeviceSummary;
import app.dialog.NoticeDialog;
import app.im.session.SessionManager;
import app.memo.OtherInfoDeleteCallback;
import app.recycler.ItemClickListener;
import app.ui.base.DisposableHolder;
import app.util.sys.AppUtils;
import core.chat.ChatHelper;
import d.c.a.http.ApiClient;

/**
 * The deviceItems menu of a member row (the map tab's member list, a dashboard row): each item does for
 * that member what the screen holding the action does: the screen view (OtherInfoActivity) and the lock
 * settings (LockMemberActivity) of the member's online Android phone, ending the care after a confirmation
 * (OtherInfoActivity), the member's place list and place area.
 */
public class DeviceMenuListener implements ItemClickListener, NoticeDialog.NoticeListener {
    public final Fragment fragment;
    public final String uid;
    /** The group the member's row stands in. */
    public final String groupId;

    public DeviceMenuListener(Fragment fragment, String uid, String groupId) {
        this.fragment = fragment;
        this.uid = uid;
        this.groupId = groupId;
    }

    @Override
    public void onItemClick(int type, int position, Object data) {
        Activity activity = fragment.getActivity();
        if (!(data instanceof Integer) || activity == null) {
            return;
        }
        int id = (Integer) data;
        DeviceSummary device = ChatHelper.findAndroidDevice(SessionManager.getUserInfo(uid));
        if ((id == R.string.remote_screen_access || id == R.string.lock_screen) && device == null) {
            AppUtils.showToast(R.string.no_online);
        } else if (id == R.string.remote_screen_access) {
            RtcViewActivity.launch(activity, device.id);
        } else if (id == R.string.lock_screen) {
            LockSettingActivity.openLockSetting(activity, device.id, device.name);
        } else if (id == R.string.end_care_relation && activity.getSharedPreferences("pref_app", 0).getBoolean("screen_lock_android@" + uid, false)) {
            // As OtherInfoActivity: while the member's screen is locked, care cannot end.
            AppUtils.showToast(R.string.disable_del_care_when_locked);
        } else if (id == R.string.end_care_relation) {
            NoticeDialog dlg = new NoticeDialog(activity);
            dlg.layoutRes = R.layout.dialog_note;
            dlg.setContentRes(R.string.tips_care_end);
            dlg.listener = this;
            dlg.show();
        } else if (id == R.string.site_update || id == R.string.site_area) {
            Class<?> screen = id == R.string.site_update ? SiteListActivity.class : MapAreaActivity.class;
            fragment.startActivity(new Intent(activity, screen).putExtra("uid", uid));
        }
    }

    @Override
    public void onButtonClick(int btn) {
        if (btn == DialogInterface.BUTTON_POSITIVE) {
            // As OtherInfoActivity's end of care: the care is deleted, then its callback tells the IM side.
            ApiClient.applySchedulers(ApiClient.api.deleteCare(uid))
                    .subscribe(new OtherInfoDeleteCallback(new DisposableHolder(2), uid, groupId));
        }
    }
}
