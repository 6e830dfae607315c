/*
 * Stand-in for WebRTC's PeerConnection (org.webrtc is a device library that is not served): keeps the
 * local and remote descriptions and the remote ICE candidates it is given, and carries video frames
 * over a loopback TCP stream: the side with local tracks listens and tells its host candidate, the
 * side that is sent video connects to a remote candidate and hands the frames to its remote track.
 */
package org.webrtc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnection {
    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onAddTrack(VideoTrack track);
    }

    public static class IceServer {
    }

    public SessionDescription localDescription;
    public SessionDescription remoteDescription;
    public final List<IceCandidate> remoteCandidates = new ArrayList<>();
    public final List<VideoTrack> localTracks = new ArrayList<>();
    public VideoTrack remoteTrack;
    private final Observer observer;
    private ServerSocket server;
    private Socket remoteSocket;
    private final List<DataOutputStream> receivers = new CopyOnWriteArrayList<>();
    private final ExecutorService io = Executors.newCachedThreadPool();
    private volatile boolean closed;

    private final VideoSink sender = new VideoSink() {
        @Override
        public void onFrame(VideoFrame frame) {
            for (DataOutputStream out : receivers) {
                try {
                    synchronized (out) {
                        out.writeInt(frame.width);
                        out.writeInt(frame.height);
                        for (int pixel : frame.pixels)
                            out.writeInt(pixel);
                        out.flush();
                    }
                } catch (IOException e) {
                    receivers.remove(out);
                }
            }
        }
    };

    public PeerConnection() {
        this(null);
    }

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public void addTrack(VideoTrack track) {
        localTracks.add(track);
        track.addSink(sender);
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp(localTracks.isEmpty() ? "recvonly" : "sendonly")));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("no remote offer");
            return;
        }
        boolean remoteSends = remoteDescription.description.contains("a=sendonly");
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp(remoteSends ? "recvonly" : "sendonly")));
    }

    private static String sdp(String direction) {
        return "v=0\r\no=- " + System.nanoTime() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "m=video 9 TCP/RTP/AVP 96\r\na=mid:video\r\na=" + direction + "\r\n";
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        localDescription = sdp;
        if (!localTracks.isEmpty() && server == null) {
            try {
                server = new ServerSocket(0, 4, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                sdpObserver.onSetFailure(e.toString());
                return;
            }
            io.execute(this::accept);
            sdpObserver.onSetSuccess();
            if (observer != null)
                observer.onIceCandidate(new IceCandidate("video", 0,
                        "candidate:1 1 tcp 2122260223 127.0.0.1 " + server.getLocalPort() + " typ host"));
            return;
        }
        sdpObserver.onSetSuccess();
    }

    private void accept() {
        while (!closed) {
            try {
                Socket socket = server.accept();
                receivers.add(new DataOutputStream(new BufferedOutputStream(socket.getOutputStream())));
            } catch (IOException e) {
                return;
            }
        }
    }

    public void setRemoteDescription(SdpObserver observer, SessionDescription sdp) {
        remoteDescription = sdp;
        if (sdp.description.contains("a=sendonly") && remoteTrack == null) {
            remoteTrack = new VideoTrack("remote");
            if (this.observer != null)
                this.observer.onAddTrack(remoteTrack);
        }
        observer.onSetSuccess();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        boolean added = remoteCandidates.add(candidate);
        final String[] parts = candidate.sdp.split(" ");
        if (remoteTrack != null && remoteSocket == null && parts.length > 5 && "tcp".equalsIgnoreCase(parts[2])) {
            try {
                remoteSocket = new Socket();
            } catch (Exception e) {
                return added;
            }
            io.execute(() -> receive(parts[4], Integer.parseInt(parts[5])));
        }
        return added;
    }

    private void receive(String host, int port) {
        try (Socket socket = remoteSocket) {
            socket.connect(new java.net.InetSocketAddress(host, port), 5000);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (!closed) {
                int width = in.readInt();
                int height = in.readInt();
                int[] pixels = new int[width * height];
                for (int i = 0; i < pixels.length; i++)
                    pixels[i] = in.readInt();
                remoteTrack.deliver(new VideoFrame(width, height, pixels));
            }
        } catch (IOException e) {
            // the other side closed the stream
        }
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        return remoteCandidates.removeAll(Arrays.asList(candidates));
    }

    public void close() {
        closed = true;
        for (VideoTrack track : localTracks)
            track.removeSink(sender);
        try {
            if (server != null)
                server.close();
            if (remoteSocket != null)
                remoteSocket.close();
        } catch (IOException e) {
            // already closed
        }
        for (DataOutputStream out : receivers) {
            try {
                out.close();
            } catch (IOException e) {
                // already closed
            }
        }
        receivers.clear();
        io.shutdown();
    }
}
