package com.brivanix.kuaibao.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestSupport.await;

import android.content.Intent;

import com.brivanix.kuaibao.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.chat.model.JsonPacket;

/** The parent's viewer: the request goes to the child over the broker, the child's offer is answered and its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class RtcViewActivityTest {
    private RtcTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new RtcTestSupport();
        support.login("parent@example.com", "child@example.com");
    }

    @After
    public void tearDown() throws Exception {
        support.close();
    }

    @Test
    public void viewerAsksAnswersAndShowsTheSharedScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RtcViewActivity.class).putExtra("device_id", "android@" + support.peer);
        RtcViewActivity viewer = Robolectric.buildActivity(RtcViewActivity.class, intent).setup().get();
        assertEquals("android@" + support.peer, support.awaitPeerGets("request").payload.getString("device"));

        // the child's device agrees and offers its screen (the child's side played with the org.webrtc stand-in)
        support.peerSends("agree", new JSONObject().put("screen_width", 4).put("screen_height", 2));
        List<IceCandidate> candidates = new CopyOnWriteArrayList<>();
        PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        VideoSource screen = factory.createVideoSource(true);
        PeerConnection child = factory.createPeerConnection(Collections.emptyList(), new PeerConnection.Observer() {
            public void onIceCandidate(IceCandidate candidate) { candidates.add(candidate); }
            public void onAddTrack(VideoTrack track) { }
        });
        child.addTrack(factory.createVideoTrack("screen", screen));
        SdpObserver ignore = new SdpObserver() {
            public void onCreateSuccess(SessionDescription sdp) { child.setLocalDescription(this, sdp); }
            public void onSetSuccess() { }
            public void onCreateFailure(String error) { }
            public void onSetFailure(String error) { }
        };
        child.createOffer(ignore, new MediaConstraints());
        support.peerSends("offer", new JSONObject().put("type", "offer").put("sdp", child.localDescription.description));
        IceCandidate c = candidates.get(0);
        support.peerSends("candidate", new JSONObject().put("id", c.sdpMid).put("label", c.sdpMLineIndex).put("candidate", c.sdp));

        JsonPacket answer = support.awaitPeerGets("answer");
        assertEquals("answer", answer.payload.getString("type"));
        assertTrue(answer.payload.getString("sdp").contains("a=recvonly"));
        child.setRemoteDescription(ignore, new SessionDescription(SessionDescription.Type.ANSWER, answer.payload.getString("sdp")));

        // two frames of the child's screen: the viewer shows the last one
        int[][] frames = {{1, 2, 3, 4, 5, 6, 7, 8}, {8, 7, 6, 5, 4, 3, 2, 1}};
        for (int[] pixels : frames) {
            int before = viewer.renderer.framesRendered;
            await(() -> {
                screen.getCapturerObserver().onFrameCaptured(new VideoFrame(4, 2, pixels));
                return viewer.renderer.framesRendered > before && viewer.renderer.frame.getPixel(0, 0) == pixels[0];
            });
        }
        assertEquals(4, viewer.renderer.frame.getWidth());
        assertEquals(7, viewer.renderer.frame.getPixel(1, 0));

        viewer.findViewById(R.id.cancelLinearLayout).performClick();
        support.awaitPeerGets("exit");
        assertTrue(viewer.isFinishing());
        child.close();
    }

    @Test
    public void refusedRequestClosesTheViewer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RtcViewActivity.class).putExtra("device_id", "android@" + support.peer);
        RtcViewActivity viewer = Robolectric.buildActivity(RtcViewActivity.class, intent).setup().get();
        support.awaitPeerGets("request");
        // an offer that does not name its sdp is ignored; the refusal closes the screen
        support.peerSends("offer", new JSONObject().put("type", "offer"));
        support.peerSends("disagree", new JSONObject());
        await(viewer::isFinishing);
        assertEquals(null, viewer.peerConnection == null ? null : viewer.peerConnection.remoteDescription);
    }
}
