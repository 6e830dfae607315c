package app.permission.webrtc;

/**
 * The one remote-screen session: the peer it talks to and its connection client.
 */
public class RtcSession {
    private static final RtcSession instance = new RtcSession();

    public String remoteId;
    public PeerConnectionClient peerClient = new PeerConnectionClient();

    public static RtcSession getInstance() {
        return instance;
    }
}
