package com.brivanix.kuaibao.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.awaitStarted;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.rtc.core.RequestScreenCaptureActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.chat.model.JsonPacket;
import app.permission.webrtc.ScreenProjectionManager;

/** The child's phone: a parent's request arrives over the broker; accept shares the screen, hang up refuses. */
@RunWith(RobolectricTestRunner.class)
public class RequestScreenCaptureActivityTest {
    private RtcTestSupport support;
    private Application app;

    @Before
    public void setUp() throws Exception {
        support = new RtcTestSupport();
        support.login("child@example.com", "parent@example.com");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("robolectric.bindRealServices");
        support.close();
    }

    private RequestScreenCaptureActivity requestArrives() throws Exception {
        support.peerSends("request", new JSONObject().put("device", "android@" + support.me));
        Intent intent = awaitStarted(app, RequestScreenCaptureActivity.class);
        assertEquals(support.peer, intent.getStringExtra("remote_request_user_id"));
        return Robolectric.buildActivity(RequestScreenCaptureActivity.class, intent).setup().get();
    }

    @Test
    public void acceptAsksCaptureSendsAgreeAndOffersTheScreen() throws Exception {
        RequestScreenCaptureActivity activity = requestArrives();
        // the system's capture prompt (a SystemUI activity on a device)
        Intent prompt = ((MediaProjectionManager) app.getSystemService(Activity.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(prompt.getComponent());
        activity.findViewById(R.id.acceptLinearLayout).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, asked.requestCode);
        assertEquals(prompt.getComponent(), asked.intent.getComponent());

        System.setProperty("robolectric.bindRealServices", "true");
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent("projection-granted"));
        assertTrue(activity.isFinishing());
        JsonPacket agree = support.awaitPeerGets("agree");
        assertTrue(agree.payload.getInt("screen_width") > 0);
        JsonPacket offer = support.awaitPeerGets("offer");
        assertTrue(offer.payload.getString("sdp").contains("a=sendonly"));
        assertTrue(support.awaitPeerGets("candidate").payload.getString("candidate").contains("127.0.0.1"));
        assertTrue(ScreenProjectionManager.getInstance().service.capturer.capturing);
        ScreenProjectionManager.getInstance().stop();
    }

    @Test
    public void hangUpSendsTheRefusal() throws Exception {
        RequestScreenCaptureActivity activity = requestArrives();
        activity.findViewById(R.id.hangupLinearLayout).performClick();
        assertTrue(activity.isFinishing());
        support.awaitPeerGets("disagree");
        assertEquals(0, support.peerInbox.stream().filter(p -> "agree".equals(p.type)).count());
    }
}
