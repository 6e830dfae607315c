package com.brivanix.kuaibao.im.service;

import static android.app.usage.UsageEvents.Event.ACTIVITY_PAUSED;
import static android.app.usage.UsageEvents.Event.ACTIVITY_RESUMED;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.loginAs;

import android.app.usage.UsageStatsManager;
import android.os.Looper;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;

import standin.BackendStandIn;

/** MyService's app-usage counter posts the day's usage of each app at the day's turn. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    @Test
    public void postsTheDaysUsageOfTwoApps() throws Exception {
        BackendStandIn backend = BackendStandIn.start();
        backend.reset();
        String uid = loginAs(backend, "gina@example.com");
        ServiceController<MyService> controller = Robolectric.buildService(MyService.class).create();
        ShadowUsageStatsManager device = shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsageStatsManager.class));
        long now = System.currentTimeMillis(), min = 60_000L;
        device.addEvent("com.game", now - 90 * min, ACTIVITY_RESUMED);
        device.addEvent("com.game", now - 60 * min, ACTIVITY_PAUSED);
        device.addEvent("com.read", now - 50 * min, ACTIVITY_RESUMED);
        device.addEvent("com.read", now - 40 * min, ACTIVITY_PAUSED);
        device.addEvent("com.read", now - 20 * min, ACTIVITY_RESUMED);
        device.addEvent("com.read", now - 15 * min, ACTIVITY_PAUSED);
        // a pause whose resume lies before the day counts nothing
        device.addEvent("com.old", now - 10 * min, ACTIVITY_PAUSED);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        await(() -> backend.list("activities", "user_id", uid).size() == 2);
        JsonArray posted = backend.list("activities", "user_id", uid);
        assertEquals("com.game", posted.get(0).getAsJsonObject().get("package_name").getAsString());
        assertEquals(30 * min, posted.get(0).getAsJsonObject().get("duration").getAsLong());
        assertEquals("com.read", posted.get(1).getAsJsonObject().get("package_name").getAsString());
        assertEquals(15 * min, posted.get(1).getAsJsonObject().get("duration").getAsLong());
        controller.destroy();
        controller.get().imService.listener.dispose();
    }
}
