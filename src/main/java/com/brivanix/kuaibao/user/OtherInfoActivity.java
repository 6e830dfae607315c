/*
 * Shows another user's profile within a group, manages whether that user is cared for, and lists
 * their devices. onCreate reads "user_id" and "group_id" from the intent, sets the care switch and
 * device list from SessionManager, then starts two requests: a profile load and a device lock
 * status sync. taskQueue has four slots: 0 for the profile load, 1 for the delete-care request, 2
 * for the event listener and 3 for the device sync. All four are released in onDestroy.
 */
package com.brivanix.kuaibao.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.control.ui.LockSettingActivity;
import com.brivanix.kuaibao.group.GroupLoadActivity;
import com.brivanix.kuaibao.invite.CareCodeActivity;
import com.brivanix.kuaibao.rtc.RtcViewActivity;

import app.ui.base.BaseActivity;
import app.ui.base.DisposableHolder;
import app.dialog.NoticeDialog;
import app.im.session.SessionManager;
import app.memo.DeviceInfoAdapter;
import app.memo.DeviceLockSyncCallback;
import app.memo.OtherInfoDeleteCallback;
import app.memo.OtherInfoLoadCallback;
import app.recycler.ItemClickListener;
import app.data.DeviceInfo;
import app.data.GroupInfo;
import app.data.UserInfo;
import app.event.BusEvent;
import app.event.EventListener;
import app.util.sys.AppUtils;
import d.c.a.http.ApiClient;
import io.reactivex.Observable;
import core.chat.ChatHelper;

import java.util.ArrayList;
import java.util.List;

public class OtherInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the group session key and also passed as "uid" to the add-care flow.
     */
    public String groupId;
    public String userId;
    public UserInfo userInfo;
    public RecyclerView deviceInfoList;
    public TextView deviceManageTitle;
    /**
     * Starts empty here.
     */
    public final List<DeviceInfo> devices = new ArrayList<>();
    /**
     * Four slots, each reused by index as described above; a second delete request replaces slot
     * 1.
     */
    public final DisposableHolder taskQueue = new DisposableHolder(4);
    public DeviceInfoAdapter deviceAdapter;
    public CompoundButton caredSwitch;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 comes only from the add-care dialog below. resultCode is ignored: the
        // switch turns on only if SessionManager now lists the user in sessionUids, otherwise it
        // stays off as the click handler left it.
        if (requestCode == 100) {
            if (SessionManager.sessionUids.contains(userId)) {
                caredSwitch.setChecked(true);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.del_cared) {
            // The switch has already toggled when this runs, so checked means the user tried to
            // turn care on. The switch is set back at once, and the real state is applied only
            // after the add flow returns or the delete succeeds.
            if (caredSwitch.isChecked()) {
                caredSwitch.setChecked(false);
                NoticeDialog dlg = new NoticeDialog(this);
                dlg.layoutRes = R.layout.dialog_note;
                dlg.setContentRes(R.string.tips_care_add);
                dlg.okTextRes = R.string.do_add;
                dlg.listener = new NoticeDialog.NoticeListener() {
                    @Override
                    public void onButtonClick(int btn) {
                        if (btn == DialogInterface.BUTTON_POSITIVE) {
                            GroupInfo group = SessionManager.findSession(OtherInfoActivity.this.groupId);
                            String groupName;
                            if (group != null) {
                                groupName = group.name;
                            } else {
                                // An empty name is sent when the group session is no longer found.
                                groupName = "";
                            }
                            // GroupLoadActivity receives CareCodeActivity as "clazz" along with
                            // the group and user ids; the result comes back to onActivityResult
                            // with code 100.
                            startActivityForResult(new Intent(OtherInfoActivity.this,
                                    GroupLoadActivity.class)
                                    .putExtra("clazz", CareCodeActivity.class)
                                    .putExtra("name", groupName)
                                    .putExtra("uid", OtherInfoActivity.this.groupId)
                                    .putExtra("user_id", OtherInfoActivity.this.userId), 100);
                        }
                    }
                };
                dlg.show();
            } else {
                // The user tried to turn care off; the switch stays on unless the delete is
                // confirmed.
                caredSwitch.setChecked(true);
                // if locked screen, please unlock first
                String strKey = "screen_lock_android@" + userId;
                boolean screenLock = getSharedPreferences("pref_app", 0).getBoolean(strKey, false);
                if (screenLock) {
                    // While locked, the method returns before any dialog, so the switch stays on.
                    AppUtils.showToast(R.string.disable_del_care_when_locked);
                    return;
                }
                NoticeDialog dlg = new NoticeDialog(this);
                dlg.layoutRes = R.layout.dialog_note;
                dlg.setContentRes(R.string.tips_care_end);
                dlg.listener = new NoticeDialog.NoticeListener() {
                    @Override
                    public void onButtonClick(int btn) {
                        if (btn == DialogInterface.BUTTON_POSITIVE) {
                            DisposableHolder holder = taskQueue;
                            Observable call = ApiClient.applySchedulers(ApiClient.api.deleteCare(userId));
                            // The callback gets the holder together with both ids so it can handle
                            // the server result itself.
                            OtherInfoDeleteCallback observer = new OtherInfoDeleteCallback(holder, userId, groupId);
                            call.subscribe(observer);
                            holder.set(1, observer);
                            // The switch is turned off as soon as the request is sent, before any
                            // server result.
                            caredSwitch.setChecked(false);
                        }
                    }
                };
                dlg.show();
            }
        } else if (id == R.id.left_image_view) {
            // Closes only this screen and leaves the care state as it is.
            OtherInfoActivity.this.finish();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_info);

        Intent intent = getIntent();
        userId = intent.getStringExtra("user_id");
        groupId = intent.getStringExtra("group_id");

        userInfo = SessionManager.getUserInfo(userId);
        caredSwitch = (CompoundButton) findViewById(R.id.del_cared);
        deviceManageTitle = (TextView) findViewById(R.id.device_manage_title);
        // isListed decides both the switch state and the visibility of the device section below.
        caredSwitch.setChecked(SessionManager.isListed(userId));
        caredSwitch.setOnClickListener(this);
        deviceInfoList = (RecyclerView) findViewById(R.id.device_info_list);
        deviceInfoList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        if (SessionManager.isListed(userId)) {
            deviceInfoList.setVisibility(View.VISIBLE);
            deviceManageTitle.setVisibility(View.VISIBLE);
        } else {
            deviceInfoList.setVisibility(View.GONE);
            deviceManageTitle.setVisibility(View.GONE);
        }

        // Users in pendingUids have no care row, so they cannot be removed here.
        if (SessionManager.pendingUids.contains(userId)) {
            // no del care
            findViewById(R.id.cared_layout).setVisibility(View.GONE);
        }

        deviceAdapter = new DeviceInfoAdapter(new ItemClickListener() {
            @Override
            public void onItemClick(int cmd, int position, Object tag) {
                // Rows whose tag is not a DeviceInfo are ignored.
                if (!(tag instanceof DeviceInfo)) {
                    return;
                }
                DeviceInfo device = (DeviceInfo) tag;
                String deviceId = device.id;
                // The online check uses the profile's userInfo, not the device, so every device
                // row is blocked while the user is offline. Commands other than 200 and 202 do
                // nothing.
                if (ChatHelper.isOnline(userInfo)) {
                    // 200: open live view, 202: lock settings
                    if (cmd == 200) {
                        RtcViewActivity.launch(OtherInfoActivity.this, deviceId);
                    } else if (cmd == 202) {
                        LockSettingActivity.openLockSetting(OtherInfoActivity.this, deviceId, device.name);
                    }
                } else {
                    AppUtils.showToast(R.string.children_offline);
                }
            }
        }, userInfo.isMember());
        deviceInfoList.setAdapter(deviceAdapter);

        DisposableHolder holder = taskQueue;
        Observable call = ApiClient.applySchedulers(ApiClient.api.getProfile(userId, -1L));
        // OtherInfoLoadCallback gets the activity so it can update these fields and views when the
        // profile arrives.
        OtherInfoLoadCallback observer = new OtherInfoLoadCallback(this);
        call.subscribe(observer);
        holder.set(0, observer);

        findViewById(R.id.left_image_view).setOnClickListener(this);

        EventListener listener = new EventListener(true) {
            @Override
            public void onEvent(BusEvent event) {
                // Only events with what 2031 refresh the list; the adapter redraws from its
                // current data.
                if (event.what == 2031) {
                    deviceAdapter.notifyDataSetChanged();
                }
            }
        };
        // The listener is stored in slot 2 so disposeAll in onDestroy releases it along with the
        // requests.
        taskQueue.set(2, listener);

        // get device lock status
        holder = taskQueue;
        call = ApiClient.applySchedulers(ApiClient.api.getDeviceCare(0));
        // DeviceLockSyncCallback gets the activity to apply the lock status it receives.
        DeviceLockSyncCallback deviceObserver = new DeviceLockSyncCallback(this);
        call.subscribe(deviceObserver);
        holder.set(3, deviceObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        taskQueue.disposeAll();
    }

}
