package app.network;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Reports state only for networks that have internet access and have been validated.
 */
public class NetworkCapabilityCallback extends ConnectivityManager.NetworkCallback {

    public final NetworkMonitor monitor;

    public NetworkCapabilityCallback(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    /**
     * Called when the network becomes available or the capabilities of the network change *
     */
    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        // 网络已连接，且为有效的网络。
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            int state;
            // 是否为不计流量的网络
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) {
                state = NetworkState.STATE_WIFI;
            } else {
                state = NetworkState.STATE_MOBILE;
            }
            monitor.updateState(state);
        }
    }

    /**
     * Called when a network disconnects or otherwise no longer satisfies this request or callback
     */
    @Override
    public void onLost(Network network) {
        super.onLost(network);
        // Any lost network sets the state to disconnected, even if another validated network is
        // still up.
        monitor.updateState(NetworkState.STATE_DISCONNECTED);
    }
}
