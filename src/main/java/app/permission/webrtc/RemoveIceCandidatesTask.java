package app.permission.webrtc;

import org.webrtc.IceCandidate;

/**
 * Removes remote ICE candidates from the client's connection.
 */
public class RemoveIceCandidatesTask implements Runnable {
    public final PeerConnectionClient client;
    public final IceCandidate[] candidates;

    public RemoveIceCandidatesTask(PeerConnectionClient client, IceCandidate[] candidates) {
        this.client = client;
        this.candidates = candidates;
    }

    @Override
    public void run() {
        if (client.peerConnection != null)
            client.peerConnection.removeIceCandidates(candidates);
    }
}
