/*
 * The backend stand-in's routes for the map and the member dashboard: members' last locations
 * (lbs/care), pinning a cared member to the top (PUT care), renaming a group, and the case lookups
 * of the map (ncov). Locations and case points are what the stand-in was given (collections
 * "locations", id = uid, with DeviceInfo's fields; "ncov_points" with addr, lat, lng; "ncov_regions"
 * with id "country/province/city"); nothing is made up.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;

public class MapRoutes {

    static void register(BackendStandIn b) {
        b.route("GET", "/v1/kebo/lbs/care", call -> {
            JsonArray answer = new JsonArray();
            for (String uid : peers(b, call.uid)) {
                JsonObject location = b.collection("locations").get(uid);
                if (location != null) {
                    JsonObject device = location.deepCopy();
                    device.addProperty("uid", uid);
                    answer.add(device);
                }
            }
            return answer;
        });
        b.route("PUT", "/v1/kebo/care", call -> {
            JsonObject body = call.body().getAsJsonObject();
            String cared = body.has("user_id") ? body.get("user_id").getAsString() : "";
            JsonObject care = b.collection("care").get(call.uid + ":" + cared);
            if (care == null) {
                return new MockResponse().setResponseCode(404);
            }
            boolean top = body.has("set_top") && body.get("set_top").getAsBoolean();
            care.addProperty("set_top", top);
            if (top) {
                // pinned records are listed first: the newest pin moves to the front
                java.util.Map<String, JsonObject> all = b.collection("care");
                synchronized (b) {
                    java.util.Map<String, JsonObject> rest = new java.util.LinkedHashMap<>(all);
                    all.clear();
                    all.put(care.get("id").getAsString(), care);
                    all.putAll(rest);
                }
            }
            return care;
        });
        b.route("PUT", "/v1/kebo/groups/{gid}", call -> {
            JsonObject group = b.collection("groups").get(call.param(0));
            if (group == null || !isMember(group, call.uid)) {
                return new MockResponse().setResponseCode(404);
            }
            JsonObject body = call.body().getAsJsonObject();
            if (body.has("name")) {
                group.add("name", body.get("name"));
            }
            return group;
        });
        b.route("GET", "/v1/kebo/ncov/status", call -> {
            String key = call.query("country") + "/" + call.query("province") + "/" + call.query("city");
            JsonObject region = b.collection("ncov_regions").get(key);
            if (region != null) {
                return region;
            }
            JsonObject none = new JsonObject();
            none.addProperty("disabled", true);
            return none;
        });
        b.route("GET", "/v1/kebo/ncov/community", call -> {
            String location = call.query("location");
            String[] lngLat = location == null ? new String[0] : location.split(",");
            double distanceKm = Double.parseDouble(call.query("distance") == null ? "0" : call.query("distance"));
            JsonObject answer = new JsonObject();
            answer.addProperty("location", location);
            JsonArray data = new JsonArray();
            if (lngLat.length == 2) {
                double lng = Double.parseDouble(lngLat[0]), lat = Double.parseDouble(lngLat[1]);
                for (JsonElement e : b.list("ncov_points", null, null)) {
                    JsonObject p = e.getAsJsonObject();
                    double plat = p.get("lat").getAsDouble(), plng = p.get("lng").getAsDouble();
                    if (metres(lat, lng, plat, plng) <= distanceKm * 1000) {
                        JsonObject point = new JsonObject();
                        point.add("addr", p.get("addr"));
                        JsonArray coordinates = new JsonArray();
                        coordinates.add(String.valueOf(plng));
                        coordinates.add(String.valueOf(plat));
                        point.add("coordinates", coordinates);
                        data.add(point);
                    }
                }
            }
            answer.addProperty("disabled", b.collection("ncov_points").isEmpty());
            answer.addProperty("size", data.size());
            answer.add("data", data);
            return answer;
        });
    }

    /** The users whose locations uid may see: those uid cares for and uid's group members. */
    static Set<String> peers(BackendStandIn b, String uid) {
        Set<String> peers = new LinkedHashSet<>();
        for (JsonElement care : b.list("care", "care_id", uid)) {
            peers.add(care.getAsJsonObject().get("user_id").getAsString());
        }
        for (JsonElement e : b.list("groups", null, null)) {
            JsonObject group = e.getAsJsonObject();
            if (isMember(group, uid)) {
                for (JsonElement m : group.getAsJsonArray("members")) {
                    peers.add(m.getAsJsonObject().get("uid").getAsString());
                }
            }
        }
        peers.add(uid);
        return peers;
    }

    static boolean isMember(JsonObject group, String uid) {
        if (!group.has("members")) {
            return false;
        }
        for (JsonElement m : group.getAsJsonArray("members")) {
            if (uid.equals(m.getAsJsonObject().get("uid").getAsString())) {
                return true;
            }
        }
        return false;
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371008.8 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
