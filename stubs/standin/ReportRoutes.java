/*
 * Backend stand-in routes of reports, notices, moments and VIP (see BackendStandIn):
 * app-usage records (POST/GET activities) and the summary computed from them
 * (GET activities/summary), online-course reports (GET course/report, GET/PUT course/report/detail),
 * system notices (GET /v3/message/show), moments (POST/DELETE posts, GET posts/follow), permission
 * notes (POST/GET perms), VIP prices (GET /v4/user/boot) and WeChat Pay orders (POST wechat-pay/order),
 * which stay unpaid: nothing here ever pays an order.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;

public class ReportRoutes {

    static final long HOUR = 3600_000L, DAY = 24 * HOUR;

    static void register(BackendStandIn b) {
        b.route("POST", "/v1/kebo/activities", call -> {
            JsonObject record = call.body().getAsJsonObject();
            if (!record.has("user_id")) {
                record.addProperty("user_id", call.uid);
            }
            return b.save("activities", record);
        });
        b.route("GET", "/v1/kebo/activities", call -> {
            List<JsonObject> records = activities(b, call.query("user_id"), toInt(call.query("days"), 1), 0f);
            String atype = call.query("atype");
            String pkg = call.query("package_name");
            records.removeIf(r -> (atype != null && !atype.isEmpty() && !atype.equals(str(r, "atype")))
                    || (pkg != null && !pkg.isEmpty() && !pkg.equals(str(r, "package_name"))));
            records.sort(Comparator.comparingLong((JsonObject r) -> r.get("start_time").getAsLong()).reversed());
            String after = call.query("id");
            int from = 0;
            if (after != null && !after.isEmpty()) {
                for (int i = 0; i < records.size(); i++) {
                    if (after.equals(str(records.get(i), "id"))) {
                        from = i + 1;
                    }
                }
            }
            int limit = toInt(call.query("limit"), 20);
            JsonArray page = new JsonArray();
            for (int i = from; i < records.size() && page.size() < limit; i++) {
                page.add(records.get(i));
            }
            JsonObject out = new JsonObject();
            out.addProperty("count", page.size());
            out.add("data", page);
            return out;
        });
        b.route("GET", "/v1/kebo/activities/summary", call -> {
            int days = toInt(call.query("days"), 1);
            float zone = call.query("time_zone") == null ? 0f : Float.parseFloat(call.query("time_zone"));
            long start = rangeStart(days, zone);
            List<JsonObject> records = activities(b, call.query("user_id"), days, zone);
            long total = 0;
            long[] buckets = new long[days == 1 ? 24 : days];
            Map<String, JsonObject> apps = new LinkedHashMap<>();
            for (JsonObject r : records) {
                long duration = r.get("duration").getAsLong();
                total += duration;
                long offset = r.get("start_time").getAsLong() - start;
                buckets[(int) (offset / (days == 1 ? HOUR : DAY))] += duration;
                JsonObject app = apps.get(str(r, "package_name"));
                if (app == null) {
                    app = new JsonObject();
                    app.addProperty("package_name", str(r, "package_name"));
                    app.addProperty("name", str(r, "name"));
                    app.addProperty("icon", str(r, "icon"));
                    app.addProperty("atype", str(r, "atype"));
                    app.addProperty("duration", 0L);
                    apps.put(str(r, "package_name"), app);
                }
                app.addProperty("duration", app.get("duration").getAsLong() + duration);
            }
            List<JsonObject> ranked = new ArrayList<>(apps.values());
            ranked.sort(Comparator.comparingLong((JsonObject a) -> a.get("duration").getAsLong()).reversed());
            JsonArray stats = new JsonArray();
            for (JsonObject app : ranked) {
                app.addProperty("ratio", total == 0 ? 0 : app.get("duration").getAsLong() * 100.0 / total);
                stats.add(app);
            }
            JsonArray times = new JsonArray();
            for (long v : buckets) {
                times.add(v);
            }
            JsonObject out = new JsonObject();
            out.addProperty("total", total);
            out.add("top_stats", stats);
            out.add("time_list", times);
            return out;
        });

        // Course reports are stored one per record (id = rid, uid = the member), as WangkeItem.
        b.route("GET", "/v2/kebo/course/report", call -> {
            String uid = call.query("uid");
            List<String> members = new ArrayList<>();
            if (uid != null && !uid.isEmpty()) {
                members.add(uid);
            } else {
                for (JsonElement e : b.list("care", "care_id", call.uid)) {
                    members.add(str(e.getAsJsonObject(), "user_id"));
                }
            }
            JsonArray data = new JsonArray();
            for (String member : members) {
                JsonArray reports = b.list("course_reports", "uid", member);
                if (reports.size() > 0) {
                    JsonObject item = new JsonObject();
                    item.addProperty("uid", member);
                    item.add("reports", reports);
                    data.add(item);
                }
            }
            JsonObject out = new JsonObject();
            out.add("data", data);
            return out;
        });
        b.route("GET", "/v1/kebo/course/report/detail", call -> {
            JsonObject detail = b.collection("course_reports").get(call.query("rid"));
            return detail != null ? detail : new MockResponse().setResponseCode(404);
        });
        b.route("PUT", "/v1/kebo/course/report/detail", call -> {
            JsonObject like = call.body().getAsJsonObject();
            like.addProperty("user_id", call.uid);
            like.addProperty("id", str(like, "id") + ":" + call.uid);
            b.save("course_likes", like);
            JsonObject out = new JsonObject();
            out.addProperty("code", 0);
            out.addProperty("msg", "ok");
            return out;
        });

        b.route("GET", "/v3/message/show", call -> {
            long since = call.query("lmTime") == null ? 0 : Long.parseLong(call.query("lmTime"));
            JsonArray messages = new JsonArray();
            long last = since;
            for (JsonElement e : b.list("notices", null, null)) {
                long time = e.getAsJsonObject().get("time").getAsLong();
                if (time > since) {
                    messages.add(e);
                    last = Math.max(last, time);
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("lmTime", last);
            // The server's own poll interval: ask again in ten minutes.
            out.addProperty("deltaTime", 10 * 60_000L);
            out.add("messages", messages);
            return out;
        });

        b.route("POST", "/v1/kebo/posts", call -> {
            JsonObject moment = new JsonObject();
            moment.addProperty("poster", call.uid);
            moment.addProperty("since", System.currentTimeMillis());
            moment.add("data", call.body());
            moment.add("mentions", new JsonArray());
            return b.save("posts", moment);
        });
        b.route("DELETE", "/v1/kebo/posts/{id}", call -> {
            synchronized (b) {
                JsonObject moment = b.collection("posts").get(call.param(0));
                if (moment == null || !call.uid.equals(str(moment, "poster"))) {
                    return new MockResponse().setResponseCode(404);
                }
                b.collection("posts").remove(call.param(0));
            }
            JsonObject out = new JsonObject();
            out.addProperty("code", 0);
            return out;
        });
        b.route("GET", "/v1/kebo/posts/follow", call -> {
            int page = toInt(call.query("page"), 0);
            int size = toInt(call.query("size"), 10);
            long since = call.query("since") == null ? 0 : Long.parseLong(call.query("since"));
            List<String> posters = new ArrayList<>();
            posters.add(call.uid);
            for (JsonElement e : b.list("care", null, null)) {
                JsonObject care = e.getAsJsonObject();
                if (call.uid.equals(str(care, "care_id"))) {
                    posters.add(str(care, "user_id"));
                } else if (call.uid.equals(str(care, "user_id"))) {
                    posters.add(str(care, "care_id"));
                }
            }
            List<JsonObject> moments = new ArrayList<>();
            for (JsonElement e : b.list("posts", null, null)) {
                JsonObject moment = e.getAsJsonObject();
                long time = moment.get("since").getAsLong();
                if (posters.contains(str(moment, "poster")) && (since <= 0 || time < since)) {
                    moments.add(moment);
                }
            }
            moments.sort(Comparator.comparingLong((JsonObject m) -> m.get("since").getAsLong()).reversed());
            JsonArray data = new JsonArray();
            for (int i = since > 0 ? 0 : page * size; i < moments.size() && data.size() < size; i++) {
                data.add(moments.get(i));
            }
            JsonObject out = new JsonObject();
            out.add("data", data);
            out.addProperty("size", data.size());
            out.addProperty("page", page);
            return out;
        });
        b.route("GET", "/v1/kebo/perms", call -> b.list("perms", "user_id", call.uid));
        b.route("POST", "/v1/kebo/perms", call -> {
            // Each reported permission becomes a note of the reporting user, stamped now.
            for (JsonElement e : call.body().getAsJsonArray()) {
                JsonObject note = e.getAsJsonObject();
                note.addProperty("user_id", call.uid);
                note.addProperty("time", System.currentTimeMillis());
                b.save("perms", note);
            }
            JsonObject out = new JsonObject();
            out.addProperty("code", 0);
            return out;
        });

        b.route("GET", "/v4/user/boot", call -> {
            JsonObject prices = b.collection("vip_prices").get("standard");
            if (prices == null) {
                // The server's own price list until one is stored: month and year, and their
                // original prices.
                prices = new JsonObject();
                prices.addProperty("m", 20);
                prices.addProperty("y", 200);
                prices.addProperty("om", 60);
                prices.addProperty("oy", 600);
            }
            JsonObject fee = new JsonObject();
            fee.addProperty("subfee", prices.toString());
            JsonObject ol = new JsonObject();
            ol.addProperty("v", 1);
            ol.add("data", fee);
            JsonObject out = new JsonObject();
            out.add("ol", ol);
            out.addProperty("st", System.currentTimeMillis());
            return out;
        });
        b.route("POST", "/v1/kebo/wechat-pay/order", call -> {
            JsonObject order = call.body().getAsJsonObject();
            String prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
            order.addProperty("id", prepayId);
            order.addProperty("state", "unpaid");
            b.save("pay_orders", order);
            JsonObject out = new JsonObject();
            out.addProperty("appId", "YOUR_WECHAT_APP_ID");
            out.addProperty("partnerId", "standin");
            out.addProperty("prepayId", prepayId);
            out.addProperty("nonceStr", UUID.randomUUID().toString().replace("-", ""));
            out.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            out.addProperty("package", "Sign=WXPay");
            out.addProperty("signType", "MD5");
            out.addProperty("paySign", Integer.toHexString(order.toString().hashCode()));
            return out;
        });
    }

    /** Start of the report range: local midnight (zone in hours) of the first of the days. */
    static long rangeStart(int days, float zone) {
        long offset = (long) (zone * HOUR);
        long today = Math.floorDiv(System.currentTimeMillis() + offset, DAY) * DAY - offset;
        return today - (days - 1) * DAY;
    }

    /** A user's usage records that started within the last days (today counting as one). */
    static List<JsonObject> activities(BackendStandIn b, String uid, int days, float zone) {
        long start = rangeStart(days, zone);
        long end = start + days * DAY;
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : b.list("activities", "user_id", uid)) {
            long time = e.getAsJsonObject().get("start_time").getAsLong();
            if (time >= start && time < end) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
    }

    static int toInt(String value, int fallback) {
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }
}
