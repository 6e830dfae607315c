package app.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows a toast on the activity's UI thread, for callers on other threads.
 */
public class ToastRunnable implements Runnable {

    public final Activity activity;
    public final String msg;
    public final int duration;

    public ToastRunnable(Activity activity, String msg, int duration) {
        this.activity = activity;
        this.msg = msg;
        this.duration = duration;
    }

    @Override
    public void run() {
        Toast.makeText(activity, msg, duration).show();
    }
}
