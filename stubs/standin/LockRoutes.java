/*
 * Backend stand-in routes of the remote screen lock (see BackendStandIn): a device owner's lock
 * schedule config (GET/POST/DELETE dashboard/cfg/lock), the lock and unlock commands sent to a
 * device (POST dashboard/msg/lock, the latest one kept per device) and the default lock time
 * (GET dashboard/default/lock).
 */
package standin;

import com.google.gson.JsonObject;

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
}
