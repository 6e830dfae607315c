package com.brivanix.kuaibao.rtc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

import java.util.Collections;

import app.chat.model.JsonPacket;
import app.event.BusEvent;
import app.event.EventBus;
import app.event.EventListener;
import app.im.session.SessionManager;
import app.image.AvatarLoader;
import app.permission.PermitManager;
import app.permission.webrtc.PeerConnectionClient;
import app.ui.base.BaseActivity;
import app.util.sys.AppUtils;

/**
 * Views a member's screen: asks the member's device (id "android@uid") to share it, answers the
 * offer that comes back after the member agrees, and shows the frames that arrive. Hanging up
 * cancels the request, or ends the session once it runs.
 */
public class RtcViewActivity extends BaseActivity implements SdpObserver, PeerConnection.Observer {
    public String deviceId;
    public String userId;
    public PeerConnection peerConnection;
    public SurfaceViewRenderer renderer;
    public EventListener listener;
    public boolean agreed;

    public static void launch(Activity activity, String deviceId) {
        Intent intent = new Intent(activity, RtcViewActivity.class);
        intent.putExtra("device_id", deviceId);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceId = getIntent().getStringExtra("device_id");
        userId = deviceId.substring(deviceId.indexOf('@') + 1);
        setContentView(R.layout.activity_view_screen);
        findViewById(R.id.minimizeImageView).setVisibility(View.GONE);
        findViewById(R.id.incomingActionContainer).setVisibility(View.GONE);
        findViewById(R.id.outgoingActionContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.cancelLinearLayout).setOnClickListener(this);
        renderer = (SurfaceViewRenderer) findViewById(R.id.remoteRenderer);
        AvatarLoader.loadAvatarById((ImageView) findViewById(R.id.portraitImageView), userId);
        ((TextView) findViewById(R.id.nameTextView)).setText(SessionManager.getDisplayNameById(userId));
        ((TextView) findViewById(R.id.descTextView)).setText(R.string.sp_waiting_accept);
        listener = new EventListener(true) {
            @Override
            public void onEvent(BusEvent event) {
                onRtcEvent(event);
            }
        };
        JSONObject request = new JSONObject();
        try {
            request.put("device", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send("request", request);
    }

    public void send(String type, JSONObject payload) {
        EventBus.instance.dispatch(new BusEvent(2023, 0, userId, new JsonPacket(type, payload)));
    }

    public void onRtcEvent(BusEvent event) {
        if (event.what == 2025) {
            AppUtils.showToast(R.string.sp_refused);
            finish();
        } else if (event.what == 2024) {
            AppUtils.showToast(R.string.sp_ended);
            finish();
        } else if (userId.equals(event.arg1) && event.arg2 instanceof JSONObject) {
            JSONObject payload = (JSONObject) event.arg2;
            try {
                if (event.what == 2026) {
                    agreed = true;
                    ((TextView) findViewById(R.id.descTextView)).setText(R.string.sp_connecting);
                } else if (event.what == 2028) {
                    if (peerConnection == null) {
                        peerConnection = PeerConnectionFactory.builder().createPeerConnectionFactory()
                                .createPeerConnection(Collections.emptyList(), this);
                    }
                    peerConnection.setRemoteDescription(this, new SessionDescription(
                            SessionDescription.Type.fromCanonicalForm(payload.getString("type")), payload.getString("sdp")));
                    peerConnection.createAnswer(this, new MediaConstraints());
                } else if (event.what == 2029 && peerConnection != null) {
                    peerConnection.addIceCandidate(new IceCandidate(payload.getString("id"), payload.getInt("label"), payload.getString("candidate")));
                } else if (event.what == 2030 && peerConnection != null) {
                    JSONArray array = payload.getJSONArray("candidates");
                    IceCandidate[] candidates = new IceCandidate[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        candidates[i] = PermitManager.iceCandidateFromJson(array.getJSONObject(i));
                    }
                    peerConnection.removeIceCandidates(candidates);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        peerConnection.setLocalDescription(this, sdp);
        JSONObject answer = new JSONObject();
        try {
            answer.put("type", sdp.type.canonicalForm());
            answer.put("sdp", sdp.description);
        } catch (JSONException e) {
            return;
        }
        send("answer", answer);
    }

    @Override
    public void onSetSuccess() {
    }

    @Override
    public void onCreateFailure(String error) {
        AppUtils.showToast(R.string.sp_failed);
    }

    @Override
    public void onSetFailure(String error) {
        AppUtils.showToast(R.string.sp_failed);
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        JSONObject payload = PeerConnectionClient.candidatePacket(candidate);
        if (payload != null) {
            send("candidate", payload);
        }
    }

    @Override
    public void onAddTrack(final VideoTrack track) {
        track.addSink(renderer);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.portraitImageView).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.descTextView)).setText(R.string.sp_viewing);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancelLinearLayout) {
            send(agreed ? "exit" : "cancel", new JSONObject());
            finish();
            return;
        }
        super.onClick(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener.dispose();
        if (peerConnection != null) {
            peerConnection.close();
        }
        renderer.release();
    }
}
