/*
 * Backend stand-in routes of the family calendar (see BackendStandIn): events are created (POST
 * calendar, answered with the stored event and its new id), replaced (PUT calendar/{id}), deleted
 * (DELETE calendar/{id}) and listed by group for a time range (GET calendar/group/{gid}): the
 * events that take place in the range, a repeating one (until its finish time, when it has one)
 * as its stored first occurrence; the app takes the later occurrences from the device calendar.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

public class CalendarRoutes {

    static void register(BackendStandIn b) {
        b.route("POST", "/v1/kebo/calendar", call -> {
            JsonObject event = call.body().getAsJsonObject();
            event.remove("id");
            return b.save("calendar", event);
        });
        b.route("PUT", "/v1/kebo/calendar/{id}", call -> {
            if (!b.collection("calendar").containsKey(call.param(0))) {
                return new MockResponse().setResponseCode(404);
            }
            JsonObject event = call.body().getAsJsonObject();
            event.addProperty("id", Long.parseLong(call.param(0)));
            b.save("calendar", event);
            return result();
        });
        b.route("DELETE", "/v1/kebo/calendar/{id}", call -> {
            synchronized (b) {
                if (b.collection("calendar").remove(call.param(0)) == null) {
                    return new MockResponse().setResponseCode(404);
                }
            }
            return result();
        });
        b.route("GET", "/v1/kebo/calendar/group/{gid}", call -> {
            long from = Long.parseLong(call.query("start"));
            long to = Long.parseLong(call.query("end"));
            JsonArray out = new JsonArray();
            for (JsonElement element : b.list("calendar", "group_id", call.param(0))) {
                JsonObject event = element.getAsJsonObject();
                boolean repeats = event.has("repeat") && !"N".equals(event.get("repeat").getAsString());
                long finish = event.has("finish") ? event.get("finish").getAsLong() : 0;
                // the last time the event can take place: its end, or its repeat's finish (none: open)
                long last = !repeats ? event.get("end").getAsLong() : finish > 0 ? finish : Long.MAX_VALUE;
                if (event.get("start").getAsLong() <= to && last >= from) {
                    out.add(event);
                }
            }
            return out;
        });
    }

    private static JsonObject result() {
        JsonObject result = new JsonObject();
        result.addProperty("code", 0);
        result.addProperty("msg", "ok");
        return result;
    }
}
