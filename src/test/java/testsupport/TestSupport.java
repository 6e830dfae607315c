package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.data.UserInfo;
import standin.BackendStandIn;

/** What the tests share: waiting while the app's io threads answer, and logging a user in at the backend stand-in. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until done holds, and fails the test if it does not within 30 s. */
    public static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 30000;
        boolean ok;
        while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(ok);
    }

    /** Waits until the app starts the activity cls, passing over other starts, and returns its intent. */
    public static Intent awaitStarted(Application app, Class<?> cls) {
        Intent[] started = new Intent[1];
        await(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (cls.getName().equals(next.getComponent().getClassName()))
                    started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Logs the account in at the backend stand-in and makes it the app's user; returns its uid. */
    public static String loginAs(BackendStandIn backend, String account) {
        JsonObject cookie = backend.login(account);
        UserInfo.currentUid = cookie.get("userId").getAsString();
        UserInfo.accessKey = cookie.get("access_key").getAsString();
        return UserInfo.currentUid;
    }
}
