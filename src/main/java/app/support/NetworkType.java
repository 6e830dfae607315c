package app.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of network the phone is on, as ConnectivityManager's TYPE_* (1 Wi-Fi, 0 mobile),
 * -1 when there is none; read again each time isConnected() is asked.
 */
public class NetworkType {

    public static int currentType = ConnectivityManager.TYPE_WIFI;

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) ActivityTracker.instance.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        currentType = info != null && info.isConnected() ? info.getType() : -1;
        return currentType != -1;
    }

    public static String typeName(int type) {
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            case -1:
                return "NONE";
            default:
                return "OTHER";
        }
    }
}
