/*
 * Stand-in for the support library's LocalBroadcastManager (com.android.support, which the Paho
 * Android service 1.1.1 is built against; the build has only its androidx successor): the same
 * calls, handed to androidx.localbroadcastmanager.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class LocalBroadcastManager {
    private static LocalBroadcastManager instance;
    private final androidx.localbroadcastmanager.content.LocalBroadcastManager manager;

    private LocalBroadcastManager(Context context) {
        manager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null)
            instance = new LocalBroadcastManager(context.getApplicationContext());
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }

    public void sendBroadcastSync(Intent intent) {
        manager.sendBroadcastSync(intent);
    }
}
