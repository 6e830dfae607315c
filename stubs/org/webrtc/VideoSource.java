/*
 * Stand-in for WebRTC's VideoSource (org.webrtc is not served): frames a capturer gives it go to the
 * tracks made from it.
 */
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
    public final boolean isScreencast;
    final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private final CapturerObserver observer = new CapturerObserver() {
        @Override
        public void onFrameCaptured(VideoFrame frame) {
            for (VideoTrack track : tracks)
                track.deliver(frame);
        }
    };

    VideoSource(boolean isScreencast) {
        this.isScreencast = isScreencast;
    }

    public CapturerObserver getCapturerObserver() {
        return observer;
    }
}
