package com.brivanix.kuaibao.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.content.Intent;
import android.widget.TextView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.control.ui.LockMemberActivity;
import com.brivanix.kuaibao.control.ui.LockSettingActivity;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.data.DeviceInfo;
import app.data.UserInfo;
import app.im.session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class LockMemberActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static UserInfo member(String uid, String name, String deviceId) {
        UserInfo user = new UserInfo(uid);
        user.name = name;
        user.loaded = true;
        if (deviceId != null) {
            DeviceInfo device = new DeviceInfo();
            device.id = deviceId;
            device.name = "Pixel";
            device.online = true;
            user.devices.add(device);
        }
        SessionManager.userCache.put(uid, user);
        SessionManager.sessionUids.add(uid);
        return user;
    }

    @Test
    public void listsMembersAndOpensLockSettingsOfAnOnlineAndroidPhone() {
        UserInfo.currentUid = "2001";
        SessionManager.sessionUids.clear();
        member("3001", "Lily", "android_pixel@3001");
        member("3002", "Tom", null);
        LockMemberActivity screen = Robolectric.buildActivity(LockMemberActivity.class).setup().get();
        idle();

        assertEquals(2, screen.memberAdapter.getItemCount());
        TextView status = screen.memberList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.status);
        assertEquals(screen.getString(R.string.user_offline), status.getText().toString());

        // Tom has no phone to lock.
        screen.memberList.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(screen.getString(R.string.not_support_lock_screen), ShadowToast.getTextOfLatestToast());

        screen.memberList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(LockSettingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("android_pixel@3001", started.getStringExtra("extra_lock_client_id"));
        assertEquals("Pixel", started.getStringExtra("name"));
    }
}
