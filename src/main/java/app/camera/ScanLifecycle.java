package app.camera;

/**
 * The scan screen as a camera engine sees it: each preview frame (NV21) goes to decodeFrame, and
 * the engine reports what happens (1 info, 2 error, 111 no camera).
 */
public interface ScanLifecycle {

    void decodeFrame(byte[] data);

    void report(int err, String msg);
}
