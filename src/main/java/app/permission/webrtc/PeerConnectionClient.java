package app.permission.webrtc;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoTrack;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.chat.model.JsonPacket;
import app.event.BusEvent;
import app.event.EventBus;
import app.support.FileLogger;

/**
 * Owns the peer connection of a remote-screen session; its work runs on one executor thread. On the
 * sharing side it offers the screen track: the offer and its ICE candidates go to the session's peer.
 */
public class PeerConnectionClient implements SdpObserver, PeerConnection.Observer {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public PeerConnection peerConnection = new PeerConnection();

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        FileLogger.debug("PeerConnectionClient", "sdp created " + sdp.type);
        JSONObject payload = new JSONObject();
        try {
            payload.put("type", sdp.type.canonicalForm());
            payload.put("sdp", sdp.description);
        } catch (JSONException e) {
            return;
        }
        send(sdp.type.canonicalForm(), payload);
        peerConnection.setLocalDescription(this, sdp);
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        JSONObject payload = candidatePacket(candidate);
        if (payload != null) {
            send("candidate", payload);
        }
    }

    /** The "candidate" packet of an ICE candidate (the inverse of PermitManager.iceCandidateFromJson). */
    public static JSONObject candidatePacket(IceCandidate candidate) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("id", candidate.sdpMid);
            payload.put("label", candidate.sdpMLineIndex);
            payload.put("candidate", candidate.sdp);
        } catch (JSONException e) {
            return null;
        }
        return payload;
    }

    @Override
    public void onAddTrack(VideoTrack track) {
        FileLogger.debug("PeerConnectionClient", "remote track " + track.id);
    }

    /** Sends a packet to the session's peer through the messaging path. */
    public void send(String type, JSONObject payload) {
        EventBus.instance.dispatch(new BusEvent(2023, 0, RtcSession.getInstance().remoteId, new JsonPacket(type, payload)));
    }

    @Override
    public void onSetSuccess() {
        FileLogger.debug("PeerConnectionClient", "sdp set");
    }

    @Override
    public void onCreateFailure(String error) {
        FileLogger.debug("PeerConnectionClient", "create failure " + error);
    }

    @Override
    public void onSetFailure(String error) {
        FileLogger.debug("PeerConnectionClient", "set failure " + error);
    }
}
