package com.brivanix.kuaibao.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.loginAs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.auth.LoginActivity;
import com.brivanix.kuaibao.group.GroupTipsActivity;
import com.brivanix.kuaibao.group.QRScanJoinActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.brivanix.kuaibao.im.service.MyService;

import app.data.UserInfo;
import app.messaging.MessageDispatcherTest;
import app.messaging.MqttEngine;
import app.event.BusEvent;
import app.event.EventBus;
import app.group.ui.RolePickerDialog;
import app.im.IMManager;
import app.im.session.SessionManager;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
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
    }

    private static void await(BooleanSupplier done) {
        // Robolectric's clock is fake, so the deadline counts real sleeps (about 10 s in all).
        boolean ok = false;
        for (int i = 0; i < 500 && !(ok = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(ok);
    }

    private static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Guide, privacy, login, role (saved to the server), then the scan screen and the main screen. */
    @Test
    public void freshStartWalksToMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.guideFragment.isAdded());
        splash.guideFragment.dispatchResult(106, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("pref_app", 0).getBoolean("privacy", false));
        Intent login = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        loginAs(backend, "13800000001");
        EventBus.instance.dispatch(new BusEvent(1, UserInfo.currentUid, null));
        shadowOf(splash).receiveResult(login, Activity.RESULT_OK, null);
        await(() -> splash.getSupportFragmentManager().findFragmentByTag("role") instanceof RolePickerDialog);

        splash.onResult(111, 0, null);
        Intent scan = nextStarted(splash);
        assertEquals(QRScanJoinActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(1, backend.collection("profiles").get(UserInfo.currentUid).get("type").getAsInt());
        shadowOf(splash).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusingPrivacyCloses() {
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_app", 0).edit().putInt("guide01", 1).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void storedAccountGoesToMain() {
        loginAs(backend, "13800000002");
        JsonObject profile = new JsonObject();
        profile.addProperty("id", UserInfo.currentUid);
        profile.addProperty("name", "Mum");
        profile.addProperty("type", 3);
        backend.save("profiles", profile);
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_app", 0).edit()
                .putInt("guide01", 1).putBoolean("privacy", true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The group tips come once: a child picks joining a group, comes back, and the main screen follows.
        Intent tipsIntent = nextStarted(splash);
        GroupTipsActivity tips = Robolectric.buildActivity(GroupTipsActivity.class, tipsIntent).setup().get();
        tips.findViewById(R.id.group_create).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RolePickerDialog) tips.getSupportFragmentManager().findFragmentByTag("role")).requireView().findViewById(R.id.child).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(tips).receiveResult(shadowOf(tips).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        shadowOf(splash).receiveResult(tipsIntent, shadowOf(tips).getResultCode(), null);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertEquals("Mum", SessionManager.getUserInfo(UserInfo.currentUid).name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        assertEquals(3, main.currentTab);
    }

    /** The app starts over a stored cookie: the messaging service connects MQTT as that account, which becomes the current user. */
    @Test
    public void storedCookieSignsInThroughTheMessagingService() {
        JsonObject cookie = backend.login("13800000003");
        String uid = cookie.get("userId").getAsString();
        JsonObject profile = new JsonObject();
        profile.addProperty("id", uid);
        profile.addProperty("name", "Gran");
        profile.addProperty("type", 3);
        backend.save("profiles", profile);
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_app", 0).edit().putInt("guide01", 1 | 16)
                .putBoolean("privacy", true).putString("cookie", cookie.toString()).commit();
        RuntimeEnvironment.getApplication().onCreate();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        MqttEngine mqtt = service.imService.client;
        await(() -> mqtt.client != null && mqtt.client.isConnected() && ("android@" + uid).equals(mqtt.client.getClientId()));
        assertEquals(uid, UserInfo.currentUid);
        assertEquals(cookie.get("access_key").getAsString(), new String(mqtt.options.getPassword()));
    }

    /** Any other failure of the profile request at start still shows "Network error" and closes the splash. */
    @Test
    public void unreadableProfileShowsNetworkError() {
        JsonObject cookie = backend.login("13800000005");
        JsonObject profile = new JsonObject();
        profile.addProperty("id", cookie.get("userId").getAsString());
        profile.addProperty("type", "unreadable");
        backend.save("profiles", profile);
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_app", 0).edit().putInt("guide01", 1 | 16)
                .putBoolean("privacy", true).putString("cookie", cookie.toString()).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(splash::isFinishing);
        assertEquals(splash.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    /**
     * A cookie the server answers 401: at that start and on the open main screen it is forgotten, with no
     * "Network error", and the splash goes to the login screen; the messaging service's late answers to
     * that login bring nothing back.
     */
    @Test
    public void rejectedCookieEndsOnTheLoginScreen() throws InterruptedException {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pref_app", 0);
        String refused = backend.login("13800000004").toString();
        prefs.edit().putInt("guide01", 1 | 16).putBoolean("privacy", true).putString("cookie", refused).commit();
        backend.cookies.clear();
        RuntimeEnvironment.getApplication().onCreate();
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextStarted(first.get()).getComponent().getClassName());
        String uid = JsonParser.parseString(refused).getAsJsonObject().get("userId").getAsString();
        IMManager.instance.postMessage(1, uid, refused);
        IMManager.instance.executeEvent(3, uid, refused);
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertFalse(first.get().isFinishing());
        assertEquals(null, shadowOf(first.get()).getNextStartedActivity());
        assertEquals(null, ShadowToast.getLatestToast());
        assertEquals("", UserInfo.currentUid);
        assertFalse(prefs.contains("cookie"));
        first.destroy();
        ActivityController<SplashActivity> again = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextStarted(again.get()).getComponent().getClassName());
        again.destroy();

        JsonObject cookie = backend.login("13800000004");
        JsonObject profile = new JsonObject();
        profile.addProperty("id", cookie.get("userId").getAsString());
        profile.addProperty("name", "Ada");
        profile.addProperty("type", 3);
        backend.save("profiles", profile);
        prefs.edit().putString("cookie", cookie.toString()).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        backend.cookies.clear();
        ApiClient.applySchedulers(ApiClient.api.getProfile(UserInfo.currentUid, -1L)).subscribe(new AuthFailedObserver<UserInfo>() {
            @Override
            public void onResult(int code, UserInfo user) {
            }
        });
        Intent restart = nextStarted(main);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertFalse(prefs.contains("cookie"));
        splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
