package app.ui.handler;

import org.webrtc.PeerConnectionFactory;

import app.support.ActivityTracker;

/**
 * Initializes WebRTC once for the process, off the main thread.
 */
public class WebRtcInitRunnable implements Runnable {

    @Override
    public void run() {
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions
                .builder(ActivityTracker.instance.appContext)
                .createInitializationOptions());
    }
}
