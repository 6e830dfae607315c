/*
 * Lists the session's members and lets the user open lock settings for a member's Android device.
 * onCreate wires up the list, its click handler and a bus listener, then fills the adapter once by
 * looking up a UserInfo for each uid in SessionManager.sessionUids. A click checks the member's
 * devices, then either starts LockSettingActivity for an online Android device or shows a toast.
 * Bus events only redraw the rows already there; they never reload the members.
 */
package com.brivanix.kuaibao.control.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.ui.base.BaseActivity;
import app.ui.base.DisposableHolder;
import app.data.DeviceInfo;
import app.data.DeviceSummary;
import app.data.UserInfo;
import app.event.BusEvent;
import app.event.EventListener;
import app.im.session.SessionManager;
import app.lock.settings.LockMemberAdapter;
import app.lock.settings.SpacingDecoration;
import app.recycler.ItemClickListener;
import app.util.sys.AppUtils;
import core.chat.ChatHelper;

import java.util.ArrayList;
import java.util.List;

public class LockMemberActivity extends BaseActivity {

    public RecyclerView memberList;
    public LockMemberAdapter memberAdapter;
    /**
     * Holds one slot, for the bus listener set in onCreate; onDestroy disposes it so the listener
     * goes away with the activity.
     */
    public final DisposableHolder requests = new DisposableHolder(1);

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.left_image_view) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_manager);
        ((TextView) findViewById(R.id.center_text_view)).setText(R.string.profile_title);

        findViewById(R.id.left_image_view).setOnClickListener(this);
        memberList = (RecyclerView) findViewById(R.id.lock_member_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        memberList.addItemDecoration(new SpacingDecoration(5));
        memberList.setLayoutManager(layoutManager);
        memberAdapter = new LockMemberAdapter(this, new ItemClickListener() {
            @Override
            public void onItemClick(int position, int action, Object data) {
                // The adapter passes the row's UserInfo as data. A member counts as having an
                // Android device only if some device id starts with "android"; a null or empty
                // device list leaves the flag false.
                UserInfo user = (UserInfo) data;
                boolean hasAndroidDev = false;
                if (user.devices != null && user.devices.size() > 0) {
                    for (DeviceInfo d : user.devices) {
                        if (d.id.startsWith("android")) {
                            hasAndroidDev = true;
                            break;
                        }
                    }
                }
                if (hasAndroidDev) {
                    // A matching id is not enough, because ChatHelper must also report an online
                    // Android device. The id and name passed on come from
                    // ChatHelper.findAndroidDevice, not from the loop above.
                    if (ChatHelper.hasOnlineAndroidDevice(user)) {
                        DeviceSummary sum = ChatHelper.findAndroidDevice(user);
                        LockSettingActivity.openLockSetting(LockMemberActivity.this, sum.id, sum.name);
                    } else {
                        AppUtils.showToast(R.string.no_online);
                    }
                } else {
                    AppUtils.showToast(R.string.not_support_lock_screen);
                }
            }
        });
        memberList.setAdapter(memberAdapter);
        requests.set(0, new EventListener(true) {
            @Override
            public void onEvent(BusEvent event) {
                // Events 2031 and 202 both redraw the existing rows in place; every other code is
                // ignored.
                switch (event.what) {
                    case 2031:
                        memberAdapter.notifyDataSetChanged();
                        break;
                    case 202:
                        memberAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        List<String> cachedUids = SessionManager.sessionUids;
        // With no cached uids the list stays empty. Otherwise members are appended after any items
        // the adapter already holds, in sessionUids order.
        if (cachedUids.size() > 0) {
            List<UserInfo> members = new ArrayList<>();
            if (cachedUids.size() > 0) {
                for (Object uid : cachedUids) {
                    UserInfo userInfo = SessionManager.getUserInfo(uid.toString());
                    members.add(userInfo);
                }
            }
            memberAdapter.insertAll(memberAdapter.items.size(), members);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requests.disposeAll();
    }
}
