package com.brivanix.kuaibao.wangke;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.loginAs;

import android.content.Intent;

import com.brivanix.kuaibao.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import app.data.UserInfo;
import app.im.session.SessionManager;
import app.shared.core.course.CourseDetailFragment;
import app.shared.core.course.CourseReportFragment;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class WangkeActivityTest {
    private BackendStandIn backend;
    private String me;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        SessionManager.userCache.clear();
        me = loginAs(backend, "mum@example.com");
        SessionManager.userCache.put(me, new UserInfo(me));
        JsonObject care = new JsonObject();
        care.addProperty("id", me + ":k1");
        care.addProperty("care_id", me);
        care.addProperty("user_id", "k1");
        backend.save("care", care);
        report("r1", "k1", "Maths", 80);
        report("r2", "k1", "English", 65);
        report("r3", "k9", "Art", 90);
    }

    private void report(String rid, String uid, String title, int concentration) {
        JsonObject r = new JsonObject();
        r.addProperty("id", rid);
        r.addProperty("rid", rid);
        r.addProperty("uid", uid);
        r.addProperty("cal_id", "c-" + rid);
        r.addProperty("cal_title", title);
        r.addProperty("gen_time", "2026-12-01 10:00");
        r.addProperty("concentration", concentration);
        backend.save("course_reports", r);
    }

    @Test
    public void reportsOfCaredUserThenOneDetailLiked() {
        ActivityController<WangkeActivity> controller = Robolectric.buildActivity(WangkeActivity.class).setup();
        WangkeActivity activity = controller.get();
        CourseReportFragment list = (CourseReportFragment) activity.getSupportFragmentManager().getFragments().get(0);
        await(() -> list.adapter.getItemCount() == 2);
        list.recyclerView.measure(0, 0);
        list.recyclerView.layout(0, 0, 1000, 2000);
        list.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("r2", next.getStringExtra("rid"));

        WangkeDetailActivity detail = Robolectric.buildActivity(WangkeDetailActivity.class, next).setup().get();
        CourseDetailFragment fragment = (CourseDetailFragment) detail.getSupportFragmentManager().getFragments().get(0);
        await(() -> "English".contentEquals(fragment.titleView.getText()));
        detail.findViewById(R.id.like).performClick();
        await(() -> backend.collection("course_likes").size() == 1);
        assertEquals("c-r2", backend.collection("course_likes").values().iterator().next().get("calId").getAsString());
        // recreated (turned), the list screen keeps its one restored report list
        assertEquals(1, controller.recreate().get().getSupportFragmentManager().getFragments().size());
    }
}
