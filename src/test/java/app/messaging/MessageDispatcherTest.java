package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.brivanix.kuaibao.im.service.MyService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.chat.db.MessageDao;
import app.chat.model.Message2;
import app.chat.model.Session;
import app.data.LoginCookie;
import app.data.UserInfo;
import app.event.BusEvent;
import app.event.EventBus;
import app.im.IMManager;
import app.util.JsonUtil;
import core.chat.ChatHelper;
import standin.BackendStandIn;
import standin.BrokerStandIn;

/** The messaging service: MyService + MessageDispatcher + MqttEngine (Paho's Android service) against the broker stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageDispatcherTest {
    private BackendStandIn backend;
    private MyService service;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        service = startService();
    }

    /** Starts the broker stand-in, Paho's MqttService and MyService, and lets bindService reach them. */
    public static MyService startService() throws Exception {
        BrokerStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // one MyService and MqttService per process, as IMManager.instance (a static) stays bound to the first
        if (running == null) {
            mqtt = Robolectric.buildService(MqttService.class).create().get();
            running = Robolectric.buildService(MyService.class).create().get();
        }
        // bindService in Robolectric reaches a service only through its registered binder
        Intent mqttIntent = new Intent().setClassName(app, MqttService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(mqttIntent, mqttIntent.getComponent(), mqtt.onBind(mqttIntent));
        Intent serviceIntent = new Intent(app, MyService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(serviceIntent, serviceIntent.getComponent(), running.onBind(serviceIntent));
        return running;
    }

    private static MyService running;
    private static MqttService mqtt;

    /** Logs the app in as a new account and waits until its MQTT connection stands. */
    public static LoginCookie login(BackendStandIn backend, MyService service, String account) {
        LoginCookie cookie = JsonUtil.fromJson(backend.login(account).toString(), LoginCookie.class);
        UserInfo.currentUid = cookie.userId;
        UserInfo.accessKey = cookie.access_key;
        IMManager.instance.getClass();
        EventBus.instance.dispatch(new BusEvent(1, cookie.userId, cookie));
        await(() -> service.imService.client.client != null && service.imService.client.client.isConnected()
                && ("android@" + cookie.userId).equals(service.imService.client.client.getClientId()));
        return cookie;
    }

    @Test
    public void twoUsersExchangeTextThroughTheBroker() throws Exception {
        LoginCookie me = login(backend, service, "alice@example.com");
        // the other user: a second MQTT client of the same broker, signed in with its own cookie
        JsonObject peer = backend.login("bob@example.com");
        String bob = peer.get("userId").getAsString();
        List<String> bobInbox = new CopyOnWriteArrayList<>();
        MqttClient bobClient = new MqttClient(BrokerStandIn.start().url, "android@" + bob, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(bob);
        options.setPassword(peer.get("access_key").getAsString().toCharArray());
        bobClient.connect(options);
        bobClient.subscribe("IMS/U/" + bob + "/Inbox/#", 1, (topic, message) -> bobInbox.add(topic + " " + new String(message.getPayload())));

        // I write twice to bob, as MessageActivity does
        Session chat = IMManager.getOrCreateUserSession(bob, null);
        for (String text : new String[]{"hello bob", "are you home?"}) {
            Message2 m = ChatHelper.createMessage("chat/text", chat.uid);
            m.extra.put("text", text);
            EventBus.instance.dispatch(new BusEvent(2000, 0, m, chat.uid));
        }
        await(() -> bobInbox.size() == 2);
        assertTrue(bobInbox.get(0).startsWith("IMS/U/" + bob + "/Inbox/m1/" + me.userId));
        assertTrue(bobInbox.get(0).contains("hello bob"));
        assertTrue(bobInbox.get(1).contains("are you home?"));

        // bob answers twice: my session with bob counts two unread and keeps both
        for (String text : new String[]{"yes", "see you"}) {
            Message2 answer = new Message2("chat/text");
            answer.uid = text.hashCode() + "-" + bob;
            answer.user = bob;
            answer.time = System.currentTimeMillis();
            answer.extra.put("text", text);
            bobClient.publish("IMS/U/" + me.userId + "/Inbox/m1/" + bob, JsonUtil.toJson(answer).getBytes(), 1, false);
        }
        await(() -> chat.unread == 2);
        assertEquals("see you", chat.message.getString("text", ""));
        List<Message2> stored = MessageDao.getItemList(chat.uid, null, null, false, null);
        assertEquals(4, stored.size());
        bobClient.disconnect();
    }

    /** A child that me cares for (a care record at the backend), online at the broker with its own cookie. */
    public static MqttClient caredChild(BackendStandIn backend, String me, JsonObject child) throws Exception {
        String uid = child.get("userId").getAsString();
        JsonObject care = new JsonObject();
        care.addProperty("id", me + ":" + uid);
        care.addProperty("care_id", me);
        care.addProperty("user_id", uid);
        backend.save("care", care);
        MqttClient client = new MqttClient(BrokerStandIn.start().url, "android@" + uid, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(uid);
        options.setPassword(child.get("access_key").getAsString().toCharArray());
        client.connect(options);
        return client;
    }

    /** Presence (what 70) sent while MQTT still connects reaches both cared members once it stands. */
    @Test
    public void presenceReachesTheCaredMembersOnceConnected() throws Exception {
        String me = backend.login("carol@example.com").get("userId").getAsString();
        List<String> inbox = new CopyOnWriteArrayList<>();
        for (String kid : new String[]{"kim@example.com", "lee@example.com"}) {
            JsonObject peer = backend.login(kid);
            String uid = peer.get("userId").getAsString();
            caredChild(backend, me, peer).subscribe("IMS/U/" + uid + "/Inbox/s0/" + me, 1, (topic, message) -> inbox.add(topic + " " + new String(message.getPayload())));
        }
        login(backend, service, "carol@example.com");
        await(() -> inbox.size() == 2);
        assertTrue(inbox.get(0).contains("\"online\":true") && inbox.get(1).contains("android@" + me));
    }

    /** A refreshed cookie (bus event 1 from CookieRefresher): the next MQTT connect uses the new key. */
    @Test
    public void refreshedCookieReconnectsWithTheNewKey() throws Exception {
        JsonObject issued = backend.login("dora@example.com");
        issued.addProperty("expires_in", 306);
        LoginCookie cookie = JsonUtil.fromJson(issued.toString(), LoginCookie.class);
        IMManager.instance.getClass();
        ChatHelper.saveCookie(cookie);
        MqttEngine mqtt = service.imService.client;
        await(() -> mqtt.client != null && mqtt.client.isConnected());
        Object first = mqtt.client;
        // the server takes the old key back; six seconds on (room for a slow first connect), the app refreshes its cookie
        synchronized (backend) {
            backend.cookies.remove(cookie.access_key);
        }
        await(() -> !cookie.access_key.equals(UserInfo.accessKey) && mqtt.client != first && mqtt.client != null && mqtt.client.isConnected()
                && UserInfo.accessKey.equals(new String(mqtt.options.getPassword())));
        assertEquals(cookie.userId, backend.cookies.get(UserInfo.accessKey));
    }

    /** A location fix of this device (location permission granted) reaches my family group over the broker. */
    @Test
    public void locationFixReachesTheFamilyGroup() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        JsonObject mum = backend.login("mum@example.com");
        String me = backend.login("erin@example.com").get("userId").getAsString();
        String gid = backend.save("groups", JsonParser.parseString("{\"name\":\"Family\",\"members\":[{\"uid\":\"" + me
                + "\",\"role\":2},{\"uid\":\"" + mum.get("userId").getAsString() + "\",\"role\":1}]}").getAsJsonObject()).get("id").getAsString();
        List<String> seen = new CopyOnWriteArrayList<>();
        caredChild(backend, me, mum).subscribe("IMS/G/" + gid + "/Lbs/#", 1, (topic, message) -> seen.add(topic + " " + new String(message.getPayload())));
        login(backend, service, "erin@example.com");
        await(() -> service.imService.groupIds.contains(gid));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.17);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) service.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        await(() -> seen.size() == 1);
        assertTrue(seen.get(0).startsWith("IMS/G/" + gid + "/Lbs/" + me) && seen.get(0).contains("30.25") && seen.get(0).contains("120.17"));
    }
}
