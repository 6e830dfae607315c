package lib.app.core.usage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import app.ui.base.DisposableHolder;

/**
 * The service's screen-time counter: adds up the time the screen is on (screen on/off
 * broadcasts). MyService takes it down through requests, handler, context and receiver.
 */
public class AppUsageService {
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public DisposableHolder requests;
    public long screenOnSince;
    public long screenTime;

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                screenOnSince = System.currentTimeMillis();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && screenOnSince > 0) {
                screenTime += System.currentTimeMillis() - screenOnSince;
                screenOnSince = 0;
            }
        }
    };

    public AppUsageService(Context context) {
        this.context = context;
        screenOnSince = System.currentTimeMillis();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(receiver, filter);
    }

    /** Screen-on time counted so far, in milliseconds. */
    public long getScreenTime() {
        return screenTime + (screenOnSince > 0 ? System.currentTimeMillis() - screenOnSince : 0);
    }
}
