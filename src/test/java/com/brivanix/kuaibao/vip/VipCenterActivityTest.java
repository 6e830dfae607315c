package com.brivanix.kuaibao.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.loginAs;

import android.os.Looper;

import com.brivanix.kuaibao.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.data.UserInfo;
import app.im.session.SessionManager;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class VipCenterActivityTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        SessionManager.userCache.clear();
        loginAs(backend, "dad@example.com");
        SessionManager.userCache.put(UserInfo.currentUid, new UserInfo(UserInfo.currentUid));
        JsonObject prices = new JsonObject();
        prices.addProperty("id", "standard");
        prices.addProperty("m", 25);
        prices.addProperty("y", 250);
        prices.addProperty("om", 50);
        prices.addProperty("oy", 500);
        backend.save("vip_prices", prices);
    }

    @Test
    public void yearOrderAtServerPricesComesBackUnpaid() {
        VipCenterActivity activity = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
        await(() -> activity.yearPrice == 250);
        assertEquals(25, activity.monthPrice);
        // Paying needs the agreement ticked first.
        assertFalse(activity.okButton.isEnabled());
        activity.findViewById(R.id.agreement).performClick();
        activity.findViewById(R.id.year).performClick();
        assertEquals(activity.getString(R.string.vip_pay, "¥250"), activity.okButton.getText().toString());

        activity.okButton.performClick();
        await(() -> activity.orderId != null);
        JsonObject order = backend.collection("pay_orders").get(activity.orderId);
        assertEquals(12, order.get("duration").getAsInt());
        assertEquals(250.0, order.get("fee").getAsDouble(), 0.001);
        assertEquals("unpaid", order.get("state").getAsString());
        assertTrue(activity.okButton.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(SessionManager.getUserInfo(UserInfo.currentUid).isVip());
    }
}
