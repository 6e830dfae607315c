package com.brivanix.kuaibao.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.awaitStarted;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.control.ui.LockScreenActivity;
import com.brivanix.kuaibao.control.ui.LockSettingActivity;
import com.brivanix.kuaibao.im.service.MyService;
import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.chat.model.JsonPacket;
import app.im.session.SessionManager;
import app.util.sys.AppUtils;
import app.messaging.MessageDispatcherTest;
import standin.BackendStandIn;
import standin.BrokerStandIn;

/** A lock sent from the parent's settings goes over the backend and the broker to the child's phone, which locks and answers. */
@RunWith(RobolectricTestRunner.class)
public class RemoteLockTest {
    private BackendStandIn backend;
    private MyService service;
    private MqttClient peer;
    private final List<JsonPacket> peerInbox = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        service = MessageDispatcherTest.startService();
    }

    @After
    public void tearDown() throws Exception {
        if (peer != null && peer.isConnected())
            peer.disconnect();
    }

    /** The app logged in as me; the other member a plain MQTT client that reads its relay packets from me. */
    private String[] login(String myAccount, String peerAccount) throws Exception {
        String me = MessageDispatcherTest.login(backend, service, myAccount).userId;
        JsonObject other = backend.login(peerAccount);
        String them = other.get("userId").getAsString();
        peer = new MqttClient(BrokerStandIn.start().url, "android@" + them, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(them);
        options.setPassword(other.get("access_key").getAsString().toCharArray());
        peer.connect(options);
        peer.subscribe("IMS/U/" + them + "/Inbox/r0/" + me, 1,
                (topic, message) -> peerInbox.add(new JsonPacket(new String(message.getPayload()))));
        // the other member tells it is online until my inbox subscription stands and I see it
        byte[] presence = ("{\"clientId\":\"android@" + them + "\",\"online\":true}").getBytes();
        await(() -> {
            try {
                peer.publish("IMS/U/" + me + "/Inbox/s0/" + them, presence, 1, false);
            } catch (Exception e) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return SessionManager.onlineCache.containsKey("android@" + them);
        });
        return new String[]{me, them};
    }

    private JsonPacket awaitPeerGets(int index) {
        await(() -> peerInbox.size() > index);
        return peerInbox.get(index);
    }

    private void peerSends(String to, String type, JSONObject payload) throws Exception {
        peer.publish("IMS/U/" + to + "/Inbox/r0/" + peer.getClientId().substring(8),
                new JsonPacket(type, payload).toJson().toString().getBytes(), 1, false);
    }

    /** The lock screen the app started, built as Android would. */
    private static LockScreenActivity awaitLockScreen(Application app) {
        return Robolectric.buildActivity(LockScreenActivity.class, awaitStarted(app, LockScreenActivity.class)).setup().get();
    }

    @Test
    public void parentLockAndUnlockReachTheDeviceAndItsAnswerShows() throws Exception {
        String[] ids = login("mom@example.com", "kid@example.com");
        String kid = ids[1];
        Intent intent = new Intent().putExtra("extra_lock_client_id", "android@" + kid).putExtra("name", "Pixel");
        LockSettingActivity screen = Robolectric.buildActivity(LockSettingActivity.class, intent).setup().get();
        await(() -> screen.requests.isFree(3));

        screen.pinInput.setText("4321");
        screen.lockSwitch.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        JsonPacket lock = awaitPeerGets(0);
        assertEquals("lock", lock.type);
        assertEquals(0, lock.payload.getInt("controlType"));
        assertEquals("4321", lock.payload.getString("lockPassword"));
        assertEquals("Pixel", lock.payload.getString("deviceName"));

        // the phone answers that it is locked: the settings and the member list's flag follow
        peerSends(ids[0], "lock_answer", new JSONObject().put("controlType", 0).put("deviceName", "Pixel").put("client_id", "android@" + kid));
        await(() -> screen.lockClient.locked);
        SharedPreferences prefs = screen.getSharedPreferences("pref_app", 0);
        assertTrue(prefs.getBoolean("screen_lock_android@" + kid, false));

        screen.lockSwitch.performClick();
        JsonPacket unlock = awaitPeerGets(1);
        assertEquals(1, unlock.payload.getInt("controlType"));
        assertEquals("", unlock.payload.getString("lockPassword"));
    }

    @Test
    public void childPhoneShowsTheLockScreenAndAnswersItsParent() throws Exception {
        String[] ids = login("kid2@example.com", "mom2@example.com");
        Application app = RuntimeEnvironment.getApplication();
        // the lock as the server hands it on from the parent's settings
        peerSends(ids[0], "lock", new JSONObject().put("controlType", 0).put("lockPassword", "2460").put("deviceName", "Pixel"));
        LockScreenActivity lockScreen = awaitLockScreen(app);
        SharedPreferences prefs = app.getSharedPreferences("pref_app", 0);
        assertTrue(prefs.getBoolean("screen_lock", false));
        assertEquals("2460", prefs.getString("lock_password", ""));
        JsonPacket answer = awaitPeerGets(0);
        assertEquals("lock_answer", answer.type);
        assertEquals(0, answer.payload.getInt("controlType"));
        assertEquals("Pixel", answer.payload.getString("deviceName"));
        assertEquals("android@" + ids[0], answer.payload.getString("client_id"));

        // the parent unlocks: the lock screen closes and the phone answers again
        peerSends(ids[0], "lock", new JSONObject().put("controlType", 1).put("lockPassword", "").put("deviceName", "Pixel"));
        await(lockScreen::isFinishing);
        assertFalse(prefs.getBoolean("screen_lock", true));
        assertEquals(1, awaitPeerGets(1).payload.getInt("controlType"));
    }

    @Test
    public void childPhoneUnlocksAtItsUnlockTimeOrWhenAMemberIsRemoved() throws Exception {
        String[] ids = login("kid3@example.com", "mom3@example.com");
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("pref_app", 0);
        long unlockAt = System.currentTimeMillis() + 120000;
        peerSends(ids[0], "lock", new JSONObject().put("controlType", 0).put("lockPassword", "1357").put("deviceName", "Pixel").put("autoUnlock", unlockAt));
        LockScreenActivity timed = awaitLockScreen(app);
        TextView desc = timed.findViewById(R.id.lock_time_desc);
        assertEquals(AppUtils.formatDateTime(unlockAt, false), desc.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(timed.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        assertTrue(timed.isFinishing());
        assertFalse(prefs.getBoolean("screen_lock", true));

        // a lock without an unlock time stays, until a member is removed (app/home/HomeFragment's broadcast)
        peerSends(ids[0], "lock", new JSONObject().put("controlType", 0).put("lockPassword", "2468").put("deviceName", "Pixel"));
        LockScreenActivity untimed = awaitLockScreen(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(app.getString(R.string.lock_screen_tips), ((TextView) untimed.findViewById(R.id.lock_time_desc)).getText().toString());
        assertFalse(untimed.isFinishing());
        app.sendBroadcast(new Intent("action_auto_unlock"));
        await(untimed::isFinishing);
        assertFalse(prefs.getBoolean("screen_lock", true));
    }
}
