/*
 * The backend stand-in's routes for logging in (see BackendStandIn): verification codes, login by
 * phone code, email link or WeChat, cookie refresh, the country of the caller's address, and
 * WeChat's own OAuth web calls (access token, user info).
 */
package standin;

import com.google.gson.JsonObject;

import java.security.SecureRandom;

import okhttp3.mockwebserver.MockResponse;

class LoginRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(BackendStandIn b) {
        // Makes up a code for the phone or email it is sent to, keeps it, and answers it ("vrc").
        b.openRoute("POST", "/v1/kebo/verification", call -> {
            JsonObject body = call.body().getAsJsonObject();
            String to = body.has("to") ? body.get("to").getAsString() : "";
            if (to.isEmpty()) {
                return new MockResponse().setResponseCode(400);
            }
            JsonObject code = new JsonObject();
            code.addProperty("id", to);
            code.addProperty("vrc", String.format("%06d", RANDOM.nextInt(1000000)));
            code.addProperty("via", body.has("via") ? body.get("via").getAsInt() : 4);
            b.save("verification", code);
            JsonObject answer = new JsonObject();
            answer.addProperty("vrc", code.get("vrc").getAsString());
            return answer;
        });
        // type 4: phone + the code sent to it; type 16: an email a link was sent to; type 8: a
        // WeChat unionid the stand-in's WeChat knows. Answers a cookie for that account.
        b.openRoute("POST", "/v1/kebo/users", call -> {
            JsonObject body = call.body().getAsJsonObject();
            String account = body.has("code") && !body.get("code").isJsonNull() ? body.get("code").getAsString() : "";
            int type = body.has("type") ? body.get("type").getAsInt() : 0;
            JsonObject sent = b.collection("verification").get(account);
            boolean known;
            if (type == 4) {
                known = sent != null && body.has("vrc") && sent.get("vrc").getAsString().equals(body.get("vrc").getAsString());
            } else if (type == 16) {
                known = sent != null && sent.get("via").getAsInt() == 5;
            } else if (type == 8) {
                known = b.list("wechat_users", "unionid", account).size() > 0;
            } else {
                known = false;
            }
            if (!known) {
                return new MockResponse().setResponseCode(400);
            }
            b.collection("verification").remove(account);
            return b.login(account);
        });
        // A new cookie for a refresh key the stand-in gave out; the old key is used up.
        b.openRoute("GET", "/v1/kebo/users/token", call -> {
            JsonObject old;
            synchronized (b) {
                old = b.collection("refresh").remove(String.valueOf(call.query("refresh_key")));
            }
            if (old == null) {
                return new MockResponse().setResponseCode(401).setBody("{\"code\":1}");
            }
            return b.cookieFor(old.get("userId").getAsString());
        });
        // The country kept for the caller's address (collection "ipareas", id = the address); the
        // stand-in listens on loopback only, so every caller is 127.0.0.1.
        b.openRoute("GET", "/v3/ips/areainfo", call -> {
            JsonObject area = b.collection("ipareas").get("127.0.0.1");
            return area != null ? area : new MockResponse().setResponseCode(404);
        });
        // WeChat: an authorization code (collection "wechat_codes", id = code, with openid) is
        // traded once for an access token.
        b.openRoute("GET", "/sns/oauth2/access_token", call -> {
            JsonObject code;
            synchronized (b) {
                code = b.collection("wechat_codes").remove(String.valueOf(call.query("code")));
            }
            JsonObject answer = new JsonObject();
            if (code == null) {
                answer.addProperty("errcode", 40029);
                answer.addProperty("errmsg", "invalid code");
                return answer;
            }
            answer.addProperty("id", java.util.UUID.randomUUID().toString());
            answer.addProperty("access_token", answer.get("id").getAsString());
            answer.addProperty("openid", code.get("openid").getAsString());
            answer.addProperty("expires_in", 7200);
            b.save("wechat_tokens", answer);
            return answer;
        });
        // WeChat: the user (collection "wechat_users", id = openid) a valid token was given for.
        b.openRoute("GET", "/sns/userinfo", call -> {
            JsonObject token = b.collection("wechat_tokens").get(String.valueOf(call.query("access_token")));
            JsonObject user = b.collection("wechat_users").get(String.valueOf(call.query("openid")));
            if (token == null || user == null || !token.get("openid").getAsString().equals(user.get("id").getAsString())) {
                JsonObject answer = new JsonObject();
                answer.addProperty("errcode", 40001);
                answer.addProperty("errmsg", "invalid credential");
                return answer;
            }
            return user;
        });
    }
}
