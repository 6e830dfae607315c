package com.brivanix.kuaibao.report;

import static testsupport.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.loginAs;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.trace.TraceViewActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.data.TraceItem;
import app.data.UserInfo;
import app.im.session.SessionManager;
import app.trace.ui.TraceListFragment;
import app.trace.ui.TracePagerFragment;
import app.vip.VipTipsFragment;
import standin.BackendStandIn;

/** The trace report of a cared member: the 7-day tab lists the stored traces of those days; 30 days stay behind VIP. */
@RunWith(RobolectricTestRunner.class)
public class TraceReportActivityTest {
    static final long DAY = 24 * 3600_000L;
    private BackendStandIn backend;

    /** Stores a two-point trace of uid that started at start. */
    public static void trace(BackendStandIn backend, String uid, long start, String from, String to) {
        JsonObject t = new JsonObject();
        t.addProperty("uid", uid);
        t.addProperty("st", start);
        t.addProperty("et", start + 20 * 60_000L);
        t.addProperty("elapsed", 20 * 60_000L);
        t.addProperty("type", 0);
        t.addProperty("saddr", from);
        t.addProperty("eaddr", to);
        JsonArray points = new JsonArray();
        for (int i = 0; i < 2; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("lat", 31.2 + i * 0.01);
            p.addProperty("lnt", 121.4 + i * 0.01);
            p.addProperty("time", start + i * 60_000L);
            points.add(p);
        }
        t.add("data", points);
        backend.save("traces", t);
    }

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        SessionManager.sessionUids.clear();
        SessionManager.userCache.clear();
        loginAs(backend, "dad@example.com");
        SessionManager.userCache.put(UserInfo.currentUid, new UserInfo(UserInfo.currentUid));
        SessionManager.userCache.put("k1", new UserInfo("k1"));
        SessionManager.sessionUids.add("k1");
        long now = System.currentTimeMillis();
        trace(backend, "k1", now - 60_000L, "Home", "School");
        trace(backend, "k1", now - 2 * DAY, "School", "Park");
        trace(backend, "k1", now - 5 * DAY, "Park", "Home");
        trace(backend, "k1", now - 12 * DAY, "Home", "Zoo");
        trace(backend, "k2", now - DAY, "Home", "Mall");
    }

    @Test
    public void sevenDayTabListsTheStoredTracesOfThoseDays() {
        TraceReportActivity activity = Robolectric.buildActivity(TraceReportActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TracePagerFragment pager = (TracePagerFragment) activity.fragmentManager.getFragments().get(0);
        assertEquals("k1", pager.uid);
        pager.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        TraceListFragment week = null;
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f instanceof TraceListFragment && ((TraceListFragment) f).interval == 7) {
                week = (TraceListFragment) f;
            }
        }
        assertNotNull(week);
        TraceListFragment list = week;
        await(() -> list.adapter.getItemCount() == 3);
        assertEquals("Home", ((TraceItem) list.adapter.getItem(0)).startAddr);
        assertEquals("Park", ((TraceItem) list.adapter.getItem(2)).startAddr);
        assertTrue(((TraceItem) list.adapter.getItem(2)).showDate);

        // a tap on a trace shows it on the map: start and end markers and the line between them
        list.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.recyclerView.layout(0, 0, 720, 2400);
        list.recyclerView.getChildAt(1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        TraceViewActivity view = Robolectric.buildActivity(TraceViewActivity.class, open).setup().get();
        List<Overlay> overlays = view.mapHolder.baiduMap.getOverlays();
        assertEquals(3, overlays.size());
        assertTrue(overlays.get(2) instanceof Polyline);
        assertEquals(2, ((Polyline) overlays.get(2)).getPoints().size());
        assertEquals("School → Park", ((TextView) view.findViewById(R.id.site)).getText().toString());

        pager.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        boolean vipTips = false;
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            vipTips |= f instanceof VipTipsFragment;
        }
        assertTrue(vipTips);
    }
}
