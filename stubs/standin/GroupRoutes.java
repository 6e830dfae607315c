/*
 * The backend stand-in's routes for groups, codes, care, member profiles, memos (dossier) and
 * uploads (the upload check, and the Qiniu form upload host, which the setting "qiniu.up.host"
 * points here). Everything is answered from what was stored.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class GroupRoutes {

    private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Uploaded files by key (the file's etag). */
    public static final Map<String, byte[]> files = new HashMap<>();

    static void register(BackendStandIn b) {
        String base = "http://127.0.0.1:" + b.server.getPort();
        System.setProperty("qiniu.up.host", base + "/qiniu");

        b.route("POST", "/v1/kebo/groups", call -> {
            JsonObject group = call.body().getAsJsonObject();
            group.remove("id");
            JsonArray members = new JsonArray();
            members.add(member(call.uid, 1));
            group.add("members", members);
            return b.save("groups", group);
        });
        b.route("GET", "/v1/kebo/groups", call -> {
            JsonArray mine = new JsonArray();
            for (JsonElement group : b.list("groups", null, null)) {
                if (indexOf(group.getAsJsonObject(), call.uid) >= 0) {
                    mine.add(group);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("groups", mine);
            return answer;
        });
        b.route("GET", "/v1/kebo/groups/{gid}", call -> {
            JsonObject group = b.collection("groups").get(call.param(0));
            return group == null ? new MockResponse().setResponseCode(404) : group;
        });
        b.route("POST", "/v1/kebo/groups/invite/{gid}", call -> {
            JsonObject body = call.body().getAsJsonObject();
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                code.append(CODE_LETTERS.charAt(RANDOM.nextInt(CODE_LETTERS.length())));
            }
            JsonObject record = new JsonObject();
            record.addProperty("id", code.toString());
            record.addProperty("code", code.toString());
            record.addProperty("gid", call.param(0));
            record.addProperty("uid", call.uid);
            record.addProperty("auto_care", body.has("auto_care") && body.get("auto_care").getAsBoolean());
            b.save("codes", record);
            JsonObject answer = new JsonObject();
            answer.addProperty("code", code.toString());
            return answer;
        });
        b.route("PUT", "/v1/kebo/groups/join/{code}", call -> {
            JsonObject code = b.collection("codes").get(call.param(0).toUpperCase());
            if (code == null) {
                // an unknown code is a bad request (the app's "code incorrect")
                return new MockResponse().setResponseCode(400);
            }
            JsonObject group = b.collection("groups").get(code.get("gid").getAsString());
            if (group == null) {
                // a care code made for a user: the code's maker's own care group
                group = new JsonObject();
                group.addProperty("name", "");
                group.addProperty("desc", "#family_group#");
                JsonArray members = new JsonArray();
                members.add(member(code.get("uid").getAsString(), 1));
                group.add("members", members);
                group = b.save("groups", group);
                code.addProperty("gid", group.get("id").getAsString());
            }
            if (indexOf(group, call.uid) < 0) {
                group.getAsJsonArray("members").add(member(call.uid, 2));
            }
            JsonObject answer = group.deepCopy();
            if (code.get("auto_care").getAsBoolean() && !code.get("uid").getAsString().equals(call.uid)) {
                answer.addProperty("careUserId", code.get("uid").getAsString());
                care(b, code.get("uid").getAsString(), call.uid, group.get("id").getAsString());
            }
            return answer;
        });
        b.route("PUT", "/v1/kebo/groups/{gid}/attr", call -> {
            JsonObject group = b.collection("groups").get(call.param(0));
            if (group == null || indexOf(group, call.uid) < 0) {
                return new MockResponse().setResponseCode(404);
            }
            JsonObject body = call.body().getAsJsonObject();
            int permit = (flag(body, "allowSendMsg") ? 1 : 0) | (flag(body, "allowViewTweet") ? 2 : 0) | (flag(body, "allowViewLbs") ? 4 : 0);
            JsonObject member = group.getAsJsonArray("members").get(indexOf(group, call.uid)).getAsJsonObject();
            member.addProperty("permit", permit);
            return member;
        });
        b.route("DELETE", "/v1/kebo/groups/{gid}/leave", call -> {
            JsonObject group = b.collection("groups").get(call.param(0));
            int index = group == null ? -1 : indexOf(group, call.uid);
            if (index < 0) {
                return new MockResponse().setResponseCode(404);
            }
            group.getAsJsonArray("members").remove(index);
            return new MockResponse().setResponseCode(204);
        });

        b.route("POST", "/v1/kebo/care2", call -> {
            JsonObject body = call.body().getAsJsonObject();
            String caredUid = body.get("user_id").getAsString();
            if (b.collection("accounts").get(caredUid) == null) {
                return new MockResponse().setResponseCode(404);
            }
            for (JsonElement care : b.list("care", "care_id", call.uid)) {
                if (caredUid.equals(care.getAsJsonObject().get("user_id").getAsString())) {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("code", 15);
                    answer.addProperty("user_id", caredUid);
                    return answer;
                }
            }
            return care(b, call.uid, caredUid, "");
        });
        b.route("GET", "/v1/kebo/care", call -> b.list("care", "care_id", call.uid));
        b.route("DELETE", "/v1/kebo/care/{uid}", call -> {
            b.collection("care").remove(call.uid + ":" + call.param(0));
            b.collection("care").remove(call.param(0) + ":" + call.uid);
            return new MockResponse().setResponseCode(204);
        });

        b.route("GET", "/v1/kebo/profiles/{uid}", call -> {
            JsonObject profile = b.collection("profiles").get(call.param(0));
            if (profile == null) {
                profile = new JsonObject();
                profile.addProperty("id", call.param(0));
            }
            return profile;
        });
        b.route("PUT", "/v1/kebo/profiles", call -> {
            JsonObject profile = call.body().getAsJsonObject();
            profile.addProperty("id", call.uid);
            long version = profile.has("version") ? profile.get("version").getAsLong() : 0;
            profile.addProperty("version", version + 1);
            if (profile.has("firstName") || profile.has("lastName")) {
                String first = profile.has("firstName") ? profile.get("firstName").getAsString() : "";
                String last = profile.has("lastName") ? profile.get("lastName").getAsString() : "";
                profile.addProperty("name", (first + " " + last).trim());
            }
            return b.save("profiles", profile);
        });

        b.route("GET", "/v1/kebo/dossier", call -> {
            JsonArray mine = new JsonArray();
            for (JsonElement memo : b.list("dossier", "owner", call.uid)) {
                JsonObject copy = memo.getAsJsonObject().deepCopy();
                copy.remove("id");
                copy.remove("owner");
                mine.add(copy);
            }
            return mine;
        });
        b.route("PUT", "/v1/kebo/dossier", call -> {
            JsonObject memo = call.body().getAsJsonObject();
            if (!memo.has("childId")) {
                return new MockResponse().setResponseCode(400);
            }
            JsonObject record = memo.deepCopy();
            record.addProperty("id", call.uid + ":" + memo.get("childId").getAsString());
            record.addProperty("owner", call.uid);
            b.save("dossier", record);
            return memo;
        });
        b.route("GET", "/v1/kebo/device/care", call -> {
            JsonObject answer = new JsonObject();
            for (JsonElement care : b.list("care", "care_id", call.uid)) {
                String uid = care.getAsJsonObject().get("user_id").getAsString();
                JsonObject profile = b.collection("profiles").get(uid);
                answer.add(uid, profile != null && profile.has("devices") ? profile.get("devices") : new JsonArray());
            }
            return answer;
        });

        b.route("GET", "/v1/kebo/upload/check", call -> {
            String key = call.query("key");
            JsonObject answer = new JsonObject();
            synchronized (files) {
                if (key != null && files.containsKey(key)) {
                    answer.addProperty("url", base + "/files/" + key);
                    return answer;
                }
            }
            JsonObject token = new JsonObject();
            token.addProperty("id", "upload-" + key);
            token.addProperty("uid", call.uid);
            token.addProperty("key", key);
            token.addProperty("fsize", call.query("fsize"));
            answer.addProperty("token", b.save("upload_tokens", token).get("id").getAsString());
            return answer;
        });
        b.openRoute("POST", "/qiniu/", call -> {
            Map<String, byte[]> parts = multipart(call.request.getHeader("Content-Type"), call.request.getBody());
            String token = parts.containsKey("token") ? new String(parts.get("token"), "UTF-8") : "";
            JsonObject grant = b.collection("upload_tokens").get(token);
            byte[] data = parts.get("file");
            if (grant == null || data == null) {
                return new MockResponse().setResponseCode(401).setBody("{\"error\":\"bad token\"}");
            }
            String key = parts.containsKey("key") ? new String(parts.get("key"), "UTF-8") : grant.get("key").getAsString();
            if (grant.has("fsize") && !grant.get("fsize").isJsonNull() && Long.parseLong(grant.get("fsize").getAsString()) != data.length) {
                return new MockResponse().setResponseCode(400).setBody("{\"error\":\"size differs\"}");
            }
            synchronized (files) {
                files.put(key, data);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("key", key);
            answer.addProperty("hash", key);
            answer.addProperty("u", base + "/files/" + key);
            return answer;
        });
        b.openRoute("GET", "/files/{key}", call -> {
            byte[] data;
            synchronized (files) {
                data = files.get(call.param(0));
            }
            return data == null ? new MockResponse().setResponseCode(404)
                    : new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(new Buffer().write(data));
        });
    }

    private static JsonObject member(String uid, int role) {
        JsonObject member = new JsonObject();
        member.addProperty("uid", uid);
        member.addProperty("role", role);
        member.addProperty("permit", 7);
        return member;
    }

    private static int indexOf(JsonObject group, String uid) {
        JsonArray members = group.getAsJsonArray("members");
        for (int i = 0; members != null && i < members.size(); i++) {
            if (uid.equals(members.get(i).getAsJsonObject().get("uid").getAsString())) {
                return i;
            }
        }
        return -1;
    }

    private static boolean flag(JsonObject body, String name) {
        return body.has(name) && body.get(name).getAsBoolean();
    }

    /** Records that carer cares for cared (in group gid) and answers the record. */
    private static JsonObject care(BackendStandIn b, String carer, String cared, String gid) {
        JsonObject care = new JsonObject();
        care.addProperty("id", carer + ":" + cared);
        care.addProperty("care_id", carer);
        care.addProperty("user_id", cared);
        care.addProperty("group_id", gid);
        care.addProperty("since", System.currentTimeMillis() / 1000);
        return b.save("care", care);
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(String contentType, Buffer body) throws java.io.IOException {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!m.find()) {
            return parts;
        }
        okhttp3.MultipartReader reader = new okhttp3.MultipartReader(body, m.group(1));
        okhttp3.MultipartReader.Part part;
        while ((part = reader.nextPart()) != null) {
            String disposition = part.headers().get("Content-Disposition");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(disposition == null ? "" : disposition);
            if (name.find()) {
                parts.put(name.group(1), part.body().readByteArray());
            }
        }
        return parts;
    }
}
