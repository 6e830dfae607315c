package com.brivanix.kuaibao.note;

import static org.junit.Assert.assertEquals;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.loginAs;

import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.Notice;
import app.notice.NoticeSync;
import app.notice.db.NoticeDbHelper;
import app.support.ActivityTracker;
import app.ui.badge.BadgeCounter;
import app.util.sys.AppUtils;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class SNoticeActivityTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        loginAs(backend, "mum@example.com");
        NoticeDbHelper.instance = null;
        NoticeSync.syncLimiter.disposeAll();
        BadgeCounter.counts.clear();
        BadgeCounter.targets.clear();
        notice(1001, 1_700_000_000_000L, "New: family calendar");
        notice(1002, 1_700_000_500_000L, "New: VIP reports");
    }

    private void notice(long id, long time, String title) {
        JsonObject n = new JsonObject();
        n.addProperty("id", id);
        n.addProperty("time", time);
        n.addProperty("t", title);
        n.addProperty("cnt", "");
        n.addProperty("url", "https://www.app-site.example/notice/" + id);
        backend.save("notices", n);
    }

    @Test
    public void noticesSyncedShowABadgeThatOpeningClears() {
        View badge = new TextView(RuntimeEnvironment.getApplication());
        BadgeCounter.targets.add(new BadgeCounter.BadgeTarget(badge, 1));

        NoticeSync.syncIfNeeded();
        await(() -> BadgeCounter.counts.get(1) == 2);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(2, AppUtils.getPrefInt(ActivityTracker.instance.appContext, "pref_app", "snotice_num", 0));

        SNoticeActivity activity = Robolectric.buildActivity(SNoticeActivity.class).setup().get();
        await(() -> activity.adapter.getItemCount() == 2);
        assertEquals("New: VIP reports", ((Notice) activity.adapter.getItem(1)).title);
        assertEquals(View.GONE, activity.emptyView.getVisibility());
        assertEquals(0, BadgeCounter.counts.get(1));
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0, AppUtils.getPrefInt(ActivityTracker.instance.appContext, "pref_app", "snotice_num", 0));
        NoticeSync.syncLimiter.disposeAll();
    }
}
