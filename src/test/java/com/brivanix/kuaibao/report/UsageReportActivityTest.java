package com.brivanix.kuaibao.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.loginAs;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.brivanix.kuaibao.usage.TimeLineActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.data.AppUsage;
import app.data.AppUsageData;
import app.data.UserInfo;
import app.im.session.SessionManager;
import app.usage.timeline.UsageTimelineFragment;
import app.util.sys.AppUtils;
import app.vip.VipTipsFragment;
import report.ui.ReportDetailFragment;
import report.ui.ReportSummaryFragment;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class UsageReportActivityTest {
    private static final long HOUR = 3600_000L;
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        SessionManager.sessionUids.clear();
        SessionManager.userCache.clear();
        loginAs(backend, "dad@example.com");
        SessionManager.userCache.put(UserInfo.currentUid, new UserInfo(UserInfo.currentUid));
        UserInfo kid = new UserInfo("k1");
        kid.name = "Kim";
        SessionManager.userCache.put("k1", kid);
        SessionManager.sessionUids.add("k1");
        // Two apps of k1 in the last days, one record of another user, one record too old.
        long now = System.currentTimeMillis();
        record("k1", "com.game", "Game", now - 1 * 24 * HOUR, 2 * HOUR);
        record("k1", "com.game", "Game", now - 3 * 24 * HOUR, HOUR);
        record("k1", "com.read", "Reader", now - 2 * 24 * HOUR, HOUR / 2);
        record("k2", "com.read", "Reader", now - 2 * 24 * HOUR, 9 * HOUR);
        record("k1", "com.read", "Reader", now - 20 * 24 * HOUR, 9 * HOUR);
    }

    private void record(String uid, String pkg, String name, long start, long duration) {
        JsonObject r = new JsonObject();
        r.addProperty("user_id", uid);
        r.addProperty("package_name", pkg);
        r.addProperty("name", name);
        r.addProperty("atype", "app");
        r.addProperty("start_time", start);
        r.addProperty("duration", duration);
        backend.save("activities", r);
    }

    private static List<String> names(List<?> items) {
        List<String> out = new ArrayList<>();
        for (Object o : items) {
            out.add(o instanceof AppUsage ? ((AppUsage) o).package_name : ((AppUsageData.AppStat) o).name);
        }
        return out;
    }

    @Test
    public void sevenDayReportOfTwoAppsWithThirtyDaysBehindVip() {
        UsageReportActivity activity = Robolectric.buildActivity(UsageReportActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ReportDetailFragment detail = (ReportDetailFragment) activity.fragmentManager.getFragments().get(0);
        assertEquals("k1", detail.userId);
        detail.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ReportSummaryFragment week = null;
        boolean vipTips = false;
        for (Fragment f : detail.getChildFragmentManager().getFragments()) {
            if (f instanceof ReportSummaryFragment && ((ReportSummaryFragment) f).interval == 7) {
                week = (ReportSummaryFragment) f;
            }
            vipTips |= f instanceof VipTipsFragment;
        }
        // The 30-day page needs VIP, which the signed-in parent has not got.
        assertTrue(vipTips);
        ReportSummaryFragment page = week;
        String total = AppUtils.formatElapsedTime(3 * HOUR + HOUR / 2);
        await(() -> total.contentEquals(page.totalTimeView.getText()));
        assertEquals("Game", page.top1Holder.nameView.getText().toString());
        assertEquals("Reader", page.top2Holder.nameView.getText().toString());
        assertEquals(7, page.barChart.values.size());
        await(() -> page.timelineAdapter.getItemCount() == 3);
    }

    @Test
    public void rankingOpensOneAppsTimeline() {
        Intent intent = new Intent().putExtra("key_extra_user_id", "k1").putExtra("key_extra_time_interval", 7);
        AppUsageRankActivity rank = Robolectric.buildActivity(AppUsageRankActivity.class, intent).setup().get();
        await(() -> rank.adapter.getItemCount() == 2);
        assertEquals(List.of("Game", "Reader"), names(rank.adapter.items));

        rank.recyclerView.measure(0, 0);
        rank.recyclerView.layout(0, 0, 1000, 2000);
        rank.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(rank).getNextStartedActivity();
        assertEquals(TimeLineActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.read", next.getStringExtra("key_extra_package_name"));

        TimeLineActivity timeline = Robolectric.buildActivity(TimeLineActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        UsageTimelineFragment fragment = (UsageTimelineFragment) timeline.getSupportFragmentManager().getFragments().get(0);
        await(() -> fragment.adapter.getItemCount() == 1);
        assertEquals(List.of("com.read"), names(fragment.adapter.items));
    }
}
