/*
 * Turns connectivity broadcasts into one of the three NetworkState values and hands that value to
 * the monitor, which ignores repeats of the current state.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityReceiver extends BroadcastReceiver {

    public final NetworkMonitor monitor;

    public ConnectivityReceiver(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
            int state;
            // An active network that is absent or not yet connected counts as disconnected.
            if (activeNetwork != null && activeNetwork.isConnected()) {
                switch (activeNetwork.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                        state = NetworkState.STATE_MOBILE;
                        break;
                    // Every connected type other than the mobile ones, such as Ethernet, is
                    // treated as Wi-Fi.
                    default:
                        state = NetworkState.STATE_WIFI;
                        break;
                }
            } else {
                state = NetworkState.STATE_DISCONNECTED;
            }
            monitor.updateState(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
