/*
 * Backend stand-in routes of places, frequent areas and traces (see BackendStandIn):
 * a member's places (GET area/user/{uid}, POST area, DELETE area/{id}; collection "sites", keyed by
 * id, with SiteInfo's fields), the frequent area saved as a member's fence (GET fence/user/{uid},
 * POST fence; collection "fences", with Area's fields, careid = the member), and the trace report
 * and share list (GET lbs/report/{uid}, GET lbs/share/data) read from collection "traces": records
 * with TraceItem's fields (st, et in ms, elapsed, type, saddr, eaddr, data) plus "uid". Traces are
 * only what the stand-in was given.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.mockwebserver.MockResponse;

public class SiteRoutes {

    static void register(BackendStandIn b) {
        b.route("GET", "/v1/kebo/area/user/{uid}", call -> page(b.list("sites", "uid", call.param(0))));
        b.route("POST", "/v1/kebo/area", call -> {
            JsonObject site = call.body().getAsJsonObject();
            if (!site.has("uid") || site.get("uid").isJsonNull()) {
                site.addProperty("uid", call.uid);
            }
            site.addProperty("since", System.currentTimeMillis());
            return b.save("sites", site);
        });
        b.route("DELETE", "/v1/kebo/area/{id}", call -> {
            JsonObject removed;
            synchronized (b) {
                removed = b.collection("sites").remove(call.param(0));
            }
            if (removed == null) {
                return new MockResponse().setResponseCode(404).setBody("{\"code\":404,\"msg\":\"no such place\"}");
            }
            JsonObject ok = new JsonObject();
            ok.addProperty("code", 0);
            ok.addProperty("msg", "ok");
            return ok;
        });
        b.route("GET", "/v1/kebo/fence/user/{uid}", call -> page(b.list("fences", "careid", call.param(0))));
        b.route("POST", "/v1/kebo/fence", call -> {
            JsonObject fence = call.body().getAsJsonObject();
            if (!fence.has("careid") || fence.get("careid").isJsonNull()) {
                return new MockResponse().setResponseCode(400).setBody("{\"code\":400,\"msg\":\"careid missing\"}");
            }
            return b.save("fences", fence);
        });
        b.route("GET", "/v1/kebo/lbs/report/{uid}", call -> {
            int day = toInt(call.query("day"), 0);
            int maxDays = toInt(call.query("maxdays"), 1);
            String zone = call.query("timezone");
            TimeZone timeZone = TimeZone.getTimeZone(zone == null ? "UTC" : zone);
            // day 0 is today in the caller's zone; the window covers maxdays days going back from "day"
            long todayStart = dayStart(timeZone);
            long to = todayStart + (1 - day) * ReportRoutes.DAY;
            long from = todayStart - (day + maxDays - 1L) * ReportRoutes.DAY;
            List<JsonObject> traces = traces(b, call.param(0));
            JsonArray data = new JsonArray();
            for (JsonObject trace : traces) {
                long start = trace.get("st").getAsLong();
                if (start >= from && start < to) {
                    data.add(trace);
                }
            }
            JsonObject page = new JsonObject();
            page.add("data", data);
            page.addProperty("next", day + maxDays);
            // the whole window comes in one page: no days are left to load
            page.addProperty("maxdays", 0);
            return page;
        });
        b.route("GET", "/v1/kebo/lbs/share/data", call -> {
            int maxDays = toInt(call.query("maxdays"), 1);
            long from = dayStart(TimeZone.getDefault()) - (maxDays - 1L) * ReportRoutes.DAY;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
            JsonArray briefs = new JsonArray();
            for (JsonObject trace : traces(b, call.uid)) {
                if (trace.get("st").getAsLong() >= from) {
                    JsonObject brief = new JsonObject();
                    brief.addProperty("start", format.format(new Date(trace.get("st").getAsLong())));
                    brief.addProperty("end", format.format(new Date(trace.get("et").getAsLong())));
                    String site = str(trace, "saddr");
                    String end = str(trace, "eaddr");
                    brief.addProperty("site", end == null || end.equals(site) ? site : site + " - " + end);
                    briefs.add(brief);
                }
            }
            return briefs;
        });
    }

    /** The member's stored traces, newest first. */
    static List<JsonObject> traces(BackendStandIn b, String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.list("traces", "uid", uid)) {
            out.add(e.getAsJsonObject());
        }
        out.sort(Comparator.comparingLong((JsonObject t) -> t.get("st").getAsLong()).reversed());
        return out;
    }

    static JsonObject page(JsonArray data) {
        JsonObject out = new JsonObject();
        out.addProperty("size", data.size());
        out.add("data", data);
        return out;
    }

    static long dayStart(TimeZone zone) {
        Calendar c = Calendar.getInstance(zone);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static int toInt(String text, int otherwise) {
        try {
            return text == null ? otherwise : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
