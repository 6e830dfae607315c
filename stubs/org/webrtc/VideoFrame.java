/*
 * Stand-in for WebRTC's VideoFrame (org.webrtc is a device and renderer library that is not served):
 * one picture as ARGB pixels, row by row.
 */
package org.webrtc;

public class VideoFrame {
    public final int width;
    public final int height;
    public final int[] pixels;

    public VideoFrame(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }
}
