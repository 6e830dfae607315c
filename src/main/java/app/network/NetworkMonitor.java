/*
 * Keeps the app-wide network state and tells observers when it changes. listen registers one
 * platform listener per monitor: a connectivity broadcast receiver before API 23, and a
 * NetworkCallback for validated internet networks from API 23 on. Both listeners feed updateState.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class NetworkMonitor {

    public BroadcastReceiver receiver;
    public ConnectivityManager.NetworkCallback networkCallback;
    public final List<NetworkObserver> observers = new ArrayList<>();

    /**
     * Observers are called only on a real change and get the old and new values, so a change from
     * WIFI to DISCONNECTED calls them with (1, 0); reporting the current state again does nothing.
     */
    public final void updateState(int state) {
        int prev = NetworkState.networkType;
        if (state != prev) {
            NetworkState.networkType = state;
            // The loop holds the same list lock that the NetworkObserver constructor takes, so
            // adding an observer cannot overlap a notification.
            synchronized (observers) {
                for (NetworkObserver observer : observers) {
                    observer.onNetworkChanged(prev, state);
                }
            }
        }
    }

    public void listen(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            if (receiver == null) {
                // The field is checked again inside the lock so that concurrent callers register
                // at most one receiver.
                synchronized (this) {
                    if (receiver == null) {
                        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                        context.registerReceiver(receiver = new ConnectivityReceiver(this), intentFilter);
                    }
                }
            }
        } else {
            if (networkCallback == null) {
                synchronized (this) {
                    if (networkCallback == null) {
                        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkRequest networkRequest = new NetworkRequest.Builder()
                                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                                .build();
                        manager.registerNetworkCallback(networkRequest, networkCallback = new NetworkCapabilityCallback(this));
                        // The callback only hears about matching networks, so with no active
                        // network nothing would move the state off its initial Wi-Fi value; this
                        // call reports disconnected right away.
                        if (manager.getActiveNetwork() == null) {
                            updateState(NetworkState.STATE_DISCONNECTED);
                        }
                    }
                }
            }
        }
    }
}
