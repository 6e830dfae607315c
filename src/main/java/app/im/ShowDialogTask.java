package app.im;

import android.app.Activity;



/**
 * Shows a notice (e.g. "X cares for you") on the current activity.
 */
public class ShowDialogTask implements Runnable {
    public final IMManager manager;
    public final Activity activity;
    public final String message;

    public ShowDialogTask(IMManager manager, Activity activity, String message) {
        this.manager = manager;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        manager.showDialog(message);
    }
}
