package app.permission.webrtc;

import org.webrtc.IceCandidate;

/**
 * Adds a remote ICE candidate to the client's connection.
 */
public class AddIceCandidateTask implements Runnable {
    public final PeerConnectionClient client;
    public final IceCandidate candidate;

    public AddIceCandidateTask(PeerConnectionClient client, IceCandidate candidate) {
        this.client = client;
        this.candidate = candidate;
    }

    @Override
    public void run() {
        if (client.peerConnection != null)
            client.peerConnection.addIceCandidate(candidate);
    }
}
