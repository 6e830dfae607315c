/*
 * Backend stand-in routes of the remote screen lock (see BackendStandIn): a device owner's lock
 * schedule config (GET/POST/DELETE dashboard/cfg/lock), the lock and unlock commands sent to a
 * device (POST dashboard/msg/lock, the latest one kept per device and relayed to the device over
 * the broker stand-in) and the default lock time
 * (GET dashboard/default/lock).
 */
package standin;

import com.google.gson.JsonObject;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.mockwebserver.MockResponse;

public class LockRoutes {

    static void register(BackendStandIn b) {
        b.route("GET", "/v1/kebo/dashboard/cfg/lock", call -> {
            JsonObject config = b.collection("lockConfigs").get(call.query("uid"));
            return config != null ? config : new MockResponse().setResponseCode(404);
        });
        b.route("POST", "/v1/kebo/dashboard/cfg/lock", call -> {
            JsonObject config = call.body().getAsJsonObject();
            config.addProperty("id", config.get("to").getAsString());
            b.save("lockConfigs", config);
            return new JsonObject();
        });
        b.route("DELETE", "/v1/kebo/dashboard/cfg/lock/{uid}", call -> {
            synchronized (b) {
                b.collection("lockConfigs").remove(call.param(0));
            }
            return new JsonObject();
        });
        b.route("POST", "/v1/kebo/dashboard/msg/lock", call -> {
            JsonObject control = call.body().getAsJsonObject();
            relay(call.uid, control);
            String device = control.has("deviceName") ? control.get("deviceName").getAsString() : "";
            control.addProperty("id", control.get("to").getAsString() + "/" + device);
            b.save("lockControls", control);
            return new JsonObject();
        });
        b.route("GET", "/v1/kebo/dashboard/default/lock", call -> {
            JsonObject setting = b.collection("lockDefaults").get("default");
            if (setting == null) {
                // The server's own default lock time, until one is stored.
                setting = new JsonObject();
                setting.addProperty("start", "09:00");
                setting.addProperty("end", "18:00");
            }
            return setting;
        });
    }

    /**
     * Hands a lock command on to the device as the server does: a relay packet "lock" (payload =
     * the command) published by the broker stand-in to the device owner's inbox topic
     * IMS/U/{to}/Inbox/r0/{sender}; the device answers the sender on the same kind of topic.
     */
    static void relay(String sender, JsonObject control) throws IOException {
        JsonObject packet = new JsonObject();
        packet.addProperty("type", "lock");
        packet.add("payload", control.deepCopy());
        String topic = "IMS/U/" + control.get("to").getAsString() + "/Inbox/r0/" + sender;
        MqttPublishMessage message = MqttMessageBuilders.publish().topicName(topic).retained(false)
                .qos(MqttQoS.AT_LEAST_ONCE).messageId(1)
                .payload(Unpooled.copiedBuffer(packet.toString(), StandardCharsets.UTF_8)).build();
        BrokerStandIn.start().server.internalPublish(message, "backend");
    }
}
