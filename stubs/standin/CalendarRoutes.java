/*
 * Backend stand-in routes of the family calendar (see BackendStandIn): events are created (POST
 * calendar, answered with the stored event and its new id), replaced (PUT calendar/{id}), deleted
 * (DELETE calendar/{id}) and listed by group for a time range (GET calendar/group/{gid}); a
 * repeating event ("D", "W", "M", "Y", until its finish time when it has one) is answered once per
 * occurrence in the range, each with the occurrence's start and end.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Calendar;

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
            for (com.google.gson.JsonElement element : b.list("calendar", "group_id", call.param(0))) {
                JsonObject event = element.getAsJsonObject();
                long start = event.get("start").getAsLong();
                long length = event.get("end").getAsLong() - start;
                String repeat = event.has("repeat") ? event.get("repeat").getAsString() : "N";
                long finish = event.has("finish") ? event.get("finish").getAsLong() : 0;
                Calendar occurrence = Calendar.getInstance();
                occurrence.setTimeInMillis(start);
                while (occurrence.getTimeInMillis() <= to && (finish <= 0 || occurrence.getTimeInMillis() <= finish)) {
                    long at = occurrence.getTimeInMillis();
                    if (at + length >= from) {
                        JsonObject copy = event.deepCopy();
                        copy.addProperty("start", at);
                        copy.addProperty("end", at + length);
                        out.add(copy);
                    }
                    int field = "D".equals(repeat) ? Calendar.DAY_OF_MONTH : "W".equals(repeat) ? Calendar.WEEK_OF_YEAR
                            : "M".equals(repeat) ? Calendar.MONTH : "Y".equals(repeat) ? Calendar.YEAR : -1;
                    if (field < 0) {
                        break;
                    }
                    occurrence.add(field, 1);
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
