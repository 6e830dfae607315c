package app.network;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reports state only for networks that have internet access and have been validated.
 */
public class NetworkCapabilityCallback extends ConnectivityManager.NetworkCallback {

    public final NetworkMonitor monitor;

    private final Map<Network, Integer> validatedNetworks = new ConcurrentHashMap<>();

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
            validatedNetworks.put(network, state);
            monitor.updateState(state);
        } else {
            validatedNetworks.remove(network);
        }
    }

    /**
     * Called when a network disconnects or otherwise no longer satisfies this request or callback
     */
    @Override
    public void onLost(Network network) {
        super.onLost(network);
        validatedNetworks.remove(network);
        // Only report disconnected when no other validated network is still up.
        if (validatedNetworks.isEmpty()) {
            monitor.updateState(NetworkState.STATE_DISCONNECTED);
        } else if (validatedNetworks.containsValue(NetworkState.STATE_WIFI)) {
            monitor.updateState(NetworkState.STATE_WIFI);
        } else {
            monitor.updateState(NetworkState.STATE_MOBILE);
        }
    }
}
