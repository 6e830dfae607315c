/*
 * Stand-in for the app's backend (ApiService, base URL https://api.service.example) and for the
 * WeChat web API: a plain server on 127.0.0.1 (okhttp3 mockwebserver) that keeps in memory what
 * the app sends and answers from it. A login answers a cookie for the account it was sent; a POST
 * or PUT is stored, a GET returns what was stored, a DELETE removes it. Requests with an unknown
 * cookie get 401. Each area of the app adds its routes with route(...); start() points the app's
 * base-URL settings (system properties) at this server.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class BackendStandIn extends Dispatcher {

    /** What a route answers: a JSON value (sent with code 200), or a MockResponse as it is. */
    public interface Handler {
        Object handle(Call call) throws IOException;
    }

    /** One request as the routes see it. */
    public static class Call {
        public final RecordedRequest request;
        public final List<String> params;
        public final String uid;

        Call(RecordedRequest request, List<String> params, String uid) {
            this.request = request;
            this.params = params;
            this.uid = uid;
        }

        public String param(int index) {
            return params.get(index);
        }

        public String query(String name) {
            return request.getRequestUrl().queryParameter(name);
        }

        public JsonElement body() {
            String text = request.getBody().readUtf8();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
        }
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final boolean open;
        final Handler handler;

        Route(String method, String path, boolean open, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(path.replaceAll("\\{[^/]+\\}", "([^/]+)"));
            this.open = open;
            this.handler = handler;
        }
    }

    private static BackendStandIn instance;

    public final Gson gson = new Gson();
    public final MockWebServer server = new MockWebServer();
    /** Stored records by collection name, then by id, in the order they came. */
    public final Map<String, Map<String, JsonObject>> collections = new HashMap<>();
    /** cookie (X-CK) -> user id */
    public final Map<String, String> cookies = new HashMap<>();
    public final List<RecordedRequest> requests = new ArrayList<>();
    private final List<Route> routes = new ArrayList<>();
    private final AtomicLong ids = new AtomicLong(1000);

    /** The one stand-in of this process, started on first use; start points the app at it. */
    public static synchronized BackendStandIn start() throws IOException {
        if (instance == null) {
            instance = new BackendStandIn();
            instance.server.setDispatcher(instance);
            instance.server.start(InetAddress.getByName("127.0.0.1"), 0);
            String url = "http://127.0.0.1:" + instance.server.getPort();
            System.setProperty("api.base.url", url);
            System.setProperty("wechat.api.base.url", url);
            Routes.register(instance);
        }
        return instance;
    }

    /** Forgets everything stored, so each test starts empty. */
    public synchronized void reset() {
        collections.clear();
        cookies.clear();
        requests.clear();
    }

    /** A route that needs a known cookie. */
    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, false, handler));
    }

    /** A route that answers without a cookie (login, codes, public data). */
    public void openRoute(String method, String path, Handler handler) {
        routes.add(new Route(method, path, true, handler));
    }

    public synchronized Map<String, JsonObject> collection(String name) {
        return collections.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    /** Stores a record under its "id" (one is given when it has none) and returns it. */
    public synchronized JsonObject save(String collection, JsonObject record) {
        if (!record.has("id") || record.get("id").isJsonNull() || record.get("id").getAsString().isEmpty()
                || "0".equals(record.get("id").getAsString())) {
            record.addProperty("id", ids.incrementAndGet());
        }
        collection(collection).put(record.get("id").getAsString(), record);
        return record;
    }

    /** The records of a collection whose field has the value (all when field is null). */
    public synchronized JsonArray list(String collection, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonObject record : collection(collection).values()) {
            if (field == null || (record.has(field) && value != null && value.equals(record.get(field).getAsString()))) {
                out.add(record);
            }
        }
        return out;
    }

    /** Signs an account in: the same account always gets the same user id, and a new cookie. */
    public synchronized JsonObject login(String account) {
        JsonObject users = new JsonObject();
        String uid = null;
        for (JsonObject user : collection("accounts").values()) {
            if (account.equals(user.get("account").getAsString())) {
                uid = user.get("id").getAsString();
            }
        }
        if (uid == null) {
            users.addProperty("account", account);
            uid = save("accounts", users).get("id").getAsString();
        }
        return cookieFor(uid);
    }

    public synchronized JsonObject cookieFor(String uid) {
        String accessKey = UUID.randomUUID().toString();
        cookies.put(accessKey, uid);
        JsonObject cookie = new JsonObject();
        cookie.addProperty("userId", uid);
        cookie.addProperty("access_key", accessKey);
        cookie.addProperty("refresh_key", UUID.randomUUID().toString());
        cookie.addProperty("expires_in", 7 * 24 * 3600);
        cookie.addProperty("update_time", System.currentTimeMillis());
        collection("refresh").put(cookie.get("refresh_key").getAsString(), cookie);
        return cookie;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        synchronized (this) {
            requests.add(request);
        }
        String path = request.getRequestUrl().encodedPath();
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!route.method.equals(request.getMethod()) || !m.matches()) {
                continue;
            }
            String uid;
            synchronized (this) {
                uid = cookies.get(request.getHeader("X-CK"));
            }
            if (!route.open && (uid == null || !uid.equals(request.getHeader("X-UserId")))) {
                return new MockResponse().setResponseCode(401).setBody("{\"code\":1,\"msg\":\"signed out\"}");
            }
            List<String> params = new ArrayList<>();
            for (int i = 1; i <= m.groupCount(); i++) {
                params.add(m.group(i));
            }
            try {
                Object answer = route.handler.handle(new Call(request, params, uid));
                if (answer instanceof MockResponse) {
                    return (MockResponse) answer;
                }
                return new MockResponse().setHeader("Content-Type", "application/json")
                        .setBody(answer instanceof JsonElement ? answer.toString() : gson.toJson(answer));
            } catch (IOException | RuntimeException e) {
                return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
            }
        }
        return new MockResponse().setResponseCode(404);
    }
}
