package com.brivanix.kuaibao.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.auth.LoginActivity;
import app.login.MobileFragment;
import com.brivanix.kuaibao.group.QRScanJoinActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.brivanix.kuaibao.im.service.MyService;

import app.data.UserInfo;
import app.messaging.MessageDispatcherTest;
import app.group.ui.RolePickerDialog;
import app.im.session.SessionManager;
import standin.BackendStandIn;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class StartWalkTest {
    private BackendStandIn backend;
    private MyService service;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        // after the privacy consent IMManager starts and binds MyService
        service = MessageDispatcherTest.startService();
        UserInfo.currentUid = "";
        UserInfo.accessKey = "";
        SessionManager.userCache.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        JsonObject area = new JsonObject();
        area.addProperty("id", "127.0.0.1");
        area.addProperty("code", "GB");
        area.addProperty("nameEN", "United Kingdom");
        area.addProperty("nameCN", "英国");
        area.addProperty("phoneZone", 44);
        backend.save("ipareas", area);
    }

    private static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        TestSupport.await(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** From the launcher: every guide page tapped, privacy agreed, a phone login on the login screen (a short number refused first), the parent role tapped, then main. */
    @Test
    public void launcherWalksToMainThroughTheLoginScreen() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next(startup)).setup().get();
        ViewPager guide = (ViewPager) splash.guideFragment.requireView();
        int pages = guide.getAdapter().getCount();
        assertTrue(pages > 1);
        for (int page = 0; page < pages; page++) {
            shadowOf(Looper.getMainLooper()).idle();
            guide.findViewWithTag(guide.getCurrentItem()).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();

        Intent loginIntent = next(splash);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        login.findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MobileFragment mobile = (MobileFragment) login.mobileFragment;
        TestSupport.await(() -> "+44".equals(mobile.zoneLabel.getText().toString()));
        mobile.mobileInput.setText("7700");
        mobile.getCodeButton.performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mobile_num_error), ShadowToast.getTextOfLatestToast());
        mobile.mobileInput.setText("07700900123");
        mobile.privacyCheck.setChecked(true);
        mobile.getCodeButton.performClick();
        TestSupport.await(() -> mobile.codeInput.length() == 6);
        mobile.getView().findViewById(R.id.login).performClick();
        TestSupport.await(login::isFinishing);
        String uid = UserInfo.currentUid;
        assertEquals(uid, backend.cookies.get(UserInfo.accessKey));
        // the login reached the messaging service: MQTT connects as this account
        TestSupport.await(() -> service.imService.client.client != null && service.imService.client.client.isConnected()
                && ("android@" + uid).equals(service.imService.client.client.getClientId()));
        shadowOf(splash).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        Fragment[] role = new Fragment[1];
        TestSupport.await(() -> (role[0] = splash.getSupportFragmentManager().findFragmentByTag("role")) instanceof RolePickerDialog);
        View parent = role[0].requireView().findViewById(R.id.parent);
        // Each row has its word; "other" stays hidden here.
        assertTrue(((TextView) role[0].requireView().findViewById(R.id.older)).getText().toString().startsWith(splash.getString(R.string.role_older)));
        assertEquals(View.GONE, role[0].requireView().findViewById(R.id.other).getVisibility());
        parent.performClick();
        Intent scan = next(splash);
        assertEquals(QRScanJoinActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(1, backend.collection("profiles").get(uid).get("type").getAsInt());
        shadowOf(splash).receiveResult(scan, Activity.RESULT_CANCELED, null);
        Intent main = next(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(0, screen.currentTab);
        assertTrue(splash.isFinishing());
    }
}
