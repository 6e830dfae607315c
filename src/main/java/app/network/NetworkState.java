/*
 * Holds the three connection states and the shared current one, which starts as Wi-Fi.
 */
package app.network;

public final class NetworkState {

    //可用WiFi
    public static final int STATE_WIFI = 1;

    //断开网络
    public static final int STATE_DISCONNECTED = 0;

    //蜂窝网络，联网限制
    public static final int STATE_MOBILE = 2;

    public static int networkType = STATE_WIFI;
}
