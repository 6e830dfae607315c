package app.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This install's own id: a random UUID made on first use and kept in pref "pref_app"/"uuid".
 */
public class DeviceIdentifier {

    public static String uuid;

    public static synchronized String ensureUuid(Context context) {
        if (uuid == null) {
            SharedPreferences prefs = context.getSharedPreferences("pref_app", Context.MODE_PRIVATE);
            uuid = prefs.getString("uuid", null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                prefs.edit().putString("uuid", uuid).apply();
            }
        }
        return uuid;
    }
}
