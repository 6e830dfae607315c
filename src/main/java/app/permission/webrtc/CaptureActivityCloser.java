package app.permission.webrtc;

import android.app.Activity;

import app.event.BusEvent;
import app.event.EventListener;

/**
 * Closes a remote-screen request screen when the asker cancels the request (2032) or the session
 * ends (2024).
 */
public class CaptureActivityCloser extends EventListener {
    public final Activity activity;

    public CaptureActivityCloser(Activity activity, boolean mainThread) {
        super(mainThread);
        this.activity = activity;
    }

    @Override
    public void onEvent(BusEvent event) {
        if (event.what == 2032 || event.what == 2024) {
            activity.finish();
        }
    }
}
