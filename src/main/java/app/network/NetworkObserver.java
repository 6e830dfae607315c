/*
 * Base class for network-change callbacks: each new instance joins the one shared monitor, which
 * then starts listening through the application context.
 */
package app.network;

import android.content.Context;

public abstract class NetworkObserver {

    public static final NetworkMonitor monitor = new NetworkMonitor();

    public NetworkObserver(Context context) {
        context = context.getApplicationContext();
        synchronized (monitor.observers) {
            if (!monitor.observers.contains(this)) {
                monitor.observers.add(this);
                monitor.listen(context);
            }
        }
    }

    public void onNetworkChanged(int prev, int state) {}

}
