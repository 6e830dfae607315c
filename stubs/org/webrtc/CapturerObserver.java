/*
 * Stand-in for WebRTC's CapturerObserver (org.webrtc is not served): where a capturer puts its frames.
 */
package org.webrtc;

public interface CapturerObserver {
    void onFrameCaptured(VideoFrame frame);
}
