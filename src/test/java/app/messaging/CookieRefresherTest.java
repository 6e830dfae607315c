package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static testsupport.TestSupport.await;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.data.LoginCookie;
import app.data.UserInfo;
import app.event.BusEvent;
import app.event.EventListener;
import app.util.JsonUtil;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class CookieRefresherTest {

    private BackendStandIn backend;
    private final List<Integer> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        new EventListener(false) {
            @Override
            public void onEvent(BusEvent event) {
                events.add(event.what);
            }
        };
    }

    @Test
    public void refreshesBeforeExpiryAndSignsOutOn401() {
        JsonObject issued = backend.login("+86-13800138000");
        issued.addProperty("expires_in", 302);
        LoginCookie cookie = JsonUtil.fromJson(issued.toString(), LoginCookie.class);
        CookieRefresher refresher = new CookieRefresher();
        refresher.updateCookie(cookie);
        assertEquals(cookie.userId, UserInfo.currentUid);
        await(() -> !cookie.access_key.equals(UserInfo.accessKey));
        assertEquals(UserInfo.currentUid, backend.cookies.get(UserInfo.accessKey));
        await(() -> RuntimeEnvironment.getApplication().getSharedPreferences("pref_app", 0)
                .getString("cookie", "").contains(UserInfo.accessKey));
        assertNotEquals(cookie.refresh_key, refresher.cookie.refresh_key);
        await(() -> events.contains(1));

        // a cookie the server no longer knows: the next call gets 401 and the app is told to sign out
        UserInfo.accessKey = "stale";
        int[] result = {0};
        ApiClient.applySchedulers(ApiClient.api.getCare(0)).subscribe(new AuthFailedObserver<Object>() {
            @Override
            public void onResult(int code, Object data) {
                result[0] = code;
            }
        });
        await(() -> events.contains(2));
        assertEquals(-5, result[0]);
    }
}
