package com.brivanix.kuaibao.rtc;

import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;

import android.os.Looper;

import com.brivanix.kuaibao.im.service.MyService;
import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.chat.model.JsonPacket;
import app.im.session.SessionManager;
import app.messaging.MessageDispatcherTest;
import standin.BackendStandIn;
import standin.BrokerStandIn;

/** Me logged in through the app's messaging service; the other member as a plain MQTT client of the same broker. */
class RtcTestSupport {
    final BackendStandIn backend;
    final MyService service;
    String me;
    String peer;
    MqttClient peerClient;
    final List<JsonPacket> peerInbox = new CopyOnWriteArrayList<>();

    RtcTestSupport() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        service = MessageDispatcherTest.startService();
    }

    void login(String myAccount, String peerAccount) throws Exception {
        me = MessageDispatcherTest.login(backend, service, myAccount).userId;

        JsonObject other = backend.login(peerAccount);
        peer = other.get("userId").getAsString();
        peerClient = new MqttClient(BrokerStandIn.start().url, "android@" + peer, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(peer);
        options.setPassword(other.get("access_key").getAsString().toCharArray());
        peerClient.connect(options);
        peerClient.subscribe("IMS/U/" + peer + "/Inbox/r0/" + me, 1,
                (topic, message) -> peerInbox.add(new JsonPacket(new String(message.getPayload()))));
        // the other member tells it is online until my inbox subscription stands and I see it
        byte[] presence = ("{\"clientId\":\"android@" + peer + "\",\"online\":true}").getBytes();
        await(() -> {
            try {
                peerClient.publish("IMS/U/" + me + "/Inbox/s0/" + peer, presence, 1, false);
            } catch (Exception e) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return SessionManager.onlineCache.containsKey("android@" + peer);
        });
    }

    /** The other member sends me a screen-sharing packet. */
    void peerSends(String type, JSONObject payload) throws Exception {
        byte[] bytes = new JsonPacket(type, payload).toJson().toString().getBytes();
        peerClient.publish("IMS/U/" + me + "/Inbox/r0/" + peer, bytes, 1, false);
    }

    JsonPacket awaitPeerGets(String type) {
        await(() -> peerInbox.stream().anyMatch(p -> type.equals(p.type)));
        return peerInbox.stream().filter(p -> type.equals(p.type)).findFirst().get();
    }

    void close() throws Exception {
        if (peerClient != null && peerClient.isConnected())
            peerClient.disconnect();
    }
}
