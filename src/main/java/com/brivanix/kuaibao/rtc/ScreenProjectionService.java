package com.brivanix.kuaibao.rtc;

import android.app.Service;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.IBinder;

import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.VideoSource;

import java.util.Collections;

import app.event.BusEvent;
import app.event.EventListener;
import app.permission.webrtc.PeerConnectionClient;
import app.permission.webrtc.RtcSession;
import app.permission.webrtc.ScreenProjectionManager;
import app.support.FileLogger;

/**
 * Shares this device's screen with the member who asked: bound with the capture permission result
 * (extras userId, data, width, height), it captures the screen into a video track and offers it to
 * that member through the session's peer connection; it stops when unbound or when the viewer ends
 * the session (2024).
 */
public class ScreenProjectionService extends Service {
    public final LocalBinder binder = new LocalBinder();
    public ScreenCapturerAndroid capturer;
    public PeerConnectionClient client;
    public EventListener listener;

    public class LocalBinder extends Binder {
        public ScreenProjectionService getService() {
            return ScreenProjectionService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        String userId = intent.getStringExtra("userId");
        Intent data = intent.getParcelableExtra("data");
        int width = intent.getIntExtra("width", 0);
        int height = intent.getIntExtra("height", 0);
        FileLogger.debug("ScreenProjectionService", "share screen with " + userId + " " + width + "x" + height);
        PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        VideoSource source = factory.createVideoSource(true);
        capturer = new ScreenCapturerAndroid(data, new MediaProjection.Callback() {
            @Override
            public void onStop() {
                FileLogger.debug("ScreenProjectionService", "projection stopped");
            }
        });
        capturer.initialize(getApplicationContext(), source.getCapturerObserver());
        capturer.startCapture(width, height, 2);

        RtcSession session = RtcSession.getInstance();
        session.remoteId = userId;
        client = new PeerConnectionClient();
        session.peerClient = client;
        client.peerConnection = factory.createPeerConnection(Collections.emptyList(), client);
        client.peerConnection.addTrack(factory.createVideoTrack("screen", source));
        client.peerConnection.createOffer(client, new MediaConstraints());

        listener = new EventListener(true) {
            @Override
            public void onEvent(BusEvent event) {
                if (event.what == 2024) {
                    ScreenProjectionManager.getInstance().stop();
                }
            }
        };
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopProjection();
        return false;
    }

    @Override
    public void onDestroy() {
        stopProjection();
        super.onDestroy();
    }

    public void stopProjection() {
        if (listener != null) {
            listener.dispose();
            listener = null;
        }
        if (capturer != null) {
            capturer.dispose();
            capturer = null;
        }
        if (client != null) {
            client.peerConnection.close();
            client = null;
        }
    }
}
