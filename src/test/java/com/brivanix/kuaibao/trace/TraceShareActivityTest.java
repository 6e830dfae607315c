package com.brivanix.kuaibao.trace;

import static testsupport.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.loginAs;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.report.TraceReportActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.model.TraceBrief;
import app.data.UserInfo;
import standin.BackendStandIn;

/** My traces, shared as one image: the list of my stored traces is drawn and written to DCIM. */
@RunWith(RobolectricTestRunner.class)
public class TraceShareActivityTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        loginAs(backend, "me@example.com");
        long now = System.currentTimeMillis();
        TraceReportActivityTest.trace(backend, UserInfo.currentUid, now - 3600_000L, "Home", "Office");
        TraceReportActivityTest.trace(backend, UserInfo.currentUid, now - 3 * 24 * 3600_000L, "Office", "Gym");
        TraceReportActivityTest.trace(backend, "someone-else", now - 3600_000L, "Home", "Mall");
    }

    @Test
    public void sharesMyTracesAsAnImage() {
        MyTraceActivity mine = Robolectric.buildActivity(MyTraceActivity.class).setup().get();
        await(() -> mine.shareButton.isEnabled());
        mine.shareButton.performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        TraceShareActivity share = Robolectric.buildActivity(TraceShareActivity.class, next).setup().get();
        await(() -> share.traceAdapter.getItemCount() == 2);
        assertEquals("Home - Office", ((TraceBrief) share.traceAdapter.getItem(0)).site);
        File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        View list = share.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        share.findViewById(R.id.option).performClick();
        File[] images = dcim.listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, images.length);
        assertTrue(images[0].length() > 0);
    }
}
