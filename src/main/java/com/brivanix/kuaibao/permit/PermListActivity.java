/*
 * Shows a permission settings list and sends each tapped entry to a matching PermitManager
 * request. The list is built once, on the first onResume after creation. Which entries appear
 * depends on UserFlags for the current user and on the SDK level. Later resumes only send payload
 * 110 to the adapter so existing rows can refresh. Entries with id 0 carry only a title and
 * summary and have no case in onItemClick. The ok button opens MainActivity and closes this
 * screen.
 */
package com.brivanix.kuaibao.permit;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.main.MainActivity;

import app.dialog.NoticeDialog;
import app.recycler.ItemClickListener;
import app.data.UserInfo;
import app.permission.PermissionAdapter;
import app.permission.PermissionItem;
import app.permission.PermitManager;
import app.core.common.prefs.store.UserFlags;
import app.ui.base.BaseActivity;
import app.util.sys.AppUtils;

/**
 * 权限设置菜单
 */
public class PermListActivity extends BaseActivity implements ItemClickListener {
    /**
     * Its items list is filled directly by onResume, which then sends each insertion to the
     * RecyclerView.
     */
    public PermissionAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perm_list);
        findViewById(R.id.ok).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText(R.string.permit_settings);
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        list.setAdapter(adapter = new PermissionAdapter(this));
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onItemClick(int action, int position, Object obj) {
        // Only action 1 starts a request, and the item's id picks which one; any other action or
        // id, including 0, is ignored.
        if (action == 1) {
            int id = ((PermissionItem) obj).id;
            switch (id) {
                case 1:
                    // The toast appears only when the request call returns true.
                    if (PermitManager.requestAppUsage(this)) {
                        AppUtils.showToast(R.string.permission_granted);
                    }
                    break;
                case 2:
                    if (PermitManager.requestFloatWindow(this)) {
                        AppUtils.showToast(R.string.permission_granted);
                    }
                    break;
                case 3:
                    // Accessibility has no toast, whatever the call returns.
                    PermitManager.requestAccessibility(this);
                    break;
                case 6:
                    // The manufacturer check ignores case. On such devices a dialog is shown first
                    // and the settings open only if the button reports id -1; other devices open
                    // the settings at once.
                    if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
                        NoticeDialog dialog = new NoticeDialog(this);
                        dialog.layoutRes = R.layout.dialog_autoboot;
                        dialog.animRes = R.style.DialogAnimation;
                        dialog.listener = new NoticeDialog.NoticeListener() {
                            @Override
                            public void onButtonClick(int clickId) {
                                if (clickId == -1) {
                                    PermitManager.showAutoBootSettings();
                                }
                            }
                        };
                        dialog.show();
                    }else{
                        PermitManager.showAutoBootSettings();
                    }
                    break;
                case 5:
                    if (PermitManager.requestBatteryIgnore(this)) {
                        AppUtils.showToast(R.string.permission_granted);
                    }
                    break;
                case 4:
                    if (PermitManager.requestNotification(this)) {
                        AppUtils.showToast(R.string.permission_granted);
                    }
                    break;
                // Ids 100 to 104 show tips_revoke_perm instead of permission_granted when their
                // request returns true.
                case 100:
                    if (PermitManager.requestStorage(this)) {
                        AppUtils.showToast(R.string.tips_revoke_perm);
                    }
                    break;
                case 101:
                    if (PermitManager.requestCamera(this)) {
                        AppUtils.showToast(R.string.tips_revoke_perm);
                    }
                    break;
                case 102:
                    if (PermitManager.requestLocation(this)) {
                        AppUtils.showToast(R.string.tips_revoke_perm);
                    }
                    break;
                case 103:
                    // The second argument 0 is passed to PermitManager as it is.
                    if (PermitManager.requestLocationAndBackground(this, 0)) {
                        AppUtils.showToast(R.string.tips_revoke_perm);
                    }
                    break;
                case 104:
                    if (PermitManager.requestCalendar(this)) {
                        AppUtils.showToast(R.string.tips_revoke_perm);
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty adapter means this is the first resume, since items are only ever added.
        // Returning from a settings screen later takes the else branch instead.
        if (adapter.getItemCount() == 0) {
            // Each insert reads the size before adding, so notifyItemInserted gets the new row's
            // index, e.g. after 3 rows the next goes to index 3.
            int position;
            // Usage and floating window entries, with their own header, are listed only while the
            // user's flag is not enabled.
            if (!UserFlags.of(UserInfo.currentUid).isEnabled()) {
                position = adapter.items.size();
                adapter.items.add(new PermissionItem(0, R.string.perm_recommend, R.string.perm_summary0));
                adapter.notifyItemInserted(position);
                position = adapter.items.size();
                adapter.items.add(new PermissionItem(1, R.string.perm_app_usage, R.string.perm_app_usage_info));
                adapter.notifyItemInserted(position);
                position = adapter.items.size();
                adapter.items.add(new PermissionItem(2, R.string.perm_floating_window, R.string.perm_floating_window_info));
                adapter.notifyItemInserted(position);
            }
            position = adapter.items.size();
            adapter.items.add(new PermissionItem(0, R.string.perm_recommend, R.string.perm_summary3));
            adapter.notifyItemInserted(position);
            position = adapter.items.size();
            adapter.items.add(new PermissionItem(4, R.string.perm_notification, R.string.perm_notification_info));
            adapter.notifyItemInserted(position);
            // 23 is Android 6.0, where runtime permissions begin, and 29 is Android 10, which
            // split out background location. E.g. SDK 29, flag disabled and auto start supported
            // give 13 rows, while flag enabled on SDK 22 gives only 2.
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= 23) {
                position = adapter.items.size();
                adapter.items.add(new PermissionItem(5, R.string.perm_battery_save, R.string.perm_battery_save_info));
                adapter.notifyItemInserted(position);
                if (PermitManager.supportsAutoStart()) {
                    position = adapter.items.size();
                    adapter.items.add(new PermissionItem(6, R.string.perm_auto_start, R.string.perm_auto_start_info));
                    adapter.notifyItemInserted(position);
                }
                position = adapter.items.size();
                adapter.items.add(new PermissionItem(0, R.string.perm_mandatory, R.string.perm_summary3));
                adapter.notifyItemInserted(position);
                position = adapter.items.size();
                adapter.items.add(new PermissionItem(100, R.string.perm_file_access, R.string.perm_file_access_info));
                adapter.notifyItemInserted(position);
                position = adapter.items.size();
                adapter.items.add(new PermissionItem(101, R.string.perm_camera, R.string.perm_camera_info));
                adapter.notifyItemInserted(position);
                position = adapter.items.size();
                adapter.items.add(new PermissionItem(102, R.string.perm_location, R.string.perm_location_info));
                adapter.notifyItemInserted(position);
            }
            // Kept between the two SDK 23 blocks so background location follows location and comes
            // before calendar.
            if (sdk >= 29) {
                position = adapter.items.size();
                adapter.items.add(new PermissionItem(103, R.string.perm_location_bg, R.string.perm_location_bg_info));
                adapter.notifyItemInserted(position);
            }
            if (sdk >= 23) {
                position = adapter.items.size();
                adapter.items.add(new PermissionItem(104, R.string.perm_calendar, R.string.perm_calendar_info));
                adapter.notifyItemInserted(position);
            }
        }else{
            // Existing rows stay; only the payload is sent so they can update after returning from
            // a settings screen.
            adapter.dispatchPayload(110, -1, Boolean.TRUE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ok goes to the main screen and removes this one from the back stack.
        if (id == R.id.ok) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            super.onClick(v);
        }
    }
}
