/*
 * Stand-in routes of the app start: the version check and the APK download.
 * Versions are records of collection "versions" ({VERCODE, VERNAME, DESC, URL, AUTO}); the check
 * answers the one with the highest VERCODE (204 when none is stored). APK files are records of
 * collection "apks" ({id = file name, data = base64 bytes}) served at /apk/{name}, honouring a
 * "Range: bytes=N-" header with 206 + Content-Range, as a resumable download needs.
 * Deleting the account (PUT /v1/kebo/users/destroy) forgets the caller's account, profile and
 * cookies and keeps the reasons given in collection "deletions".
 */
package standin;

import com.google.gson.JsonObject;

import java.util.Base64;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class StartRoutes {

    static void register(BackendStandIn b) {
        b.route("PUT", "/v1/kebo/users/destroy", call -> {
            JsonObject deletion = new JsonObject();
            deletion.addProperty("user_id", call.uid);
            deletion.add("reason", call.body().getAsJsonObject().get("reason"));
            synchronized (b) {
                b.collection("accounts").remove(call.uid);
                b.collection("profiles").remove(call.uid);
                b.cookies.values().removeIf(call.uid::equals);
                b.save("deletions", deletion);
            }
            return new MockResponse().setResponseCode(200);
        });
        b.openRoute("GET", "/v4/version/check", call -> {
            JsonObject newest = null;
            for (JsonObject v : b.collection("versions").values()) {
                if (newest == null || v.get("VERCODE").getAsInt() > newest.get("VERCODE").getAsInt()) {
                    newest = v;
                }
            }
            if (newest == null) {
                return new MockResponse().setResponseCode(204);
            }
            return newest;
        });
        b.openRoute("GET", "/apk/{name}", call -> {
            JsonObject apk = b.collection("apks").get(call.param(0));
            if (apk == null) {
                return new MockResponse().setResponseCode(404);
            }
            byte[] data = Base64.getDecoder().decode(apk.get("data").getAsString());
            String range = call.request.getHeader("Range");
            int from = 0;
            if (range != null && range.startsWith("bytes=")) {
                from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                if (from >= data.length) {
                    return new MockResponse().setResponseCode(416);
                }
            }
            Buffer body = new Buffer().write(data, from, data.length - from);
            MockResponse answer = new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                    .setBody(body);
            if (range != null) {
                answer.setResponseCode(206).setHeader("Content-Range",
                        "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            }
            return answer;
        });
    }
}
