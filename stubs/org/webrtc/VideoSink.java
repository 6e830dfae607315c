/*
 * Stand-in for WebRTC's VideoSink (org.webrtc is not served): receives the frames of a track.
 */
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
