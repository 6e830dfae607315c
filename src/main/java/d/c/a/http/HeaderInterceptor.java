/*
 * Adds client identification headers to each outgoing request before passing it on. These are
 * fixed version and platform values, the current network type, the signed-in user's id and access
 * key when a key is set, the Android ID, and the default locale.
 */
package d.c.a.http;

import android.content.Context;
import android.provider.Settings;

import app.data.UserInfo;
import app.support.ActivityTracker;
import app.support.DeviceIdentifier;
import app.support.NetworkType;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Locale;

public class HeaderInterceptor implements Interceptor {
    /**
     * The value is cached after the first successful lookup; while it stays null, each request
     * retries the lookup.
     */
    public String androidId;

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        if (this.androidId == null) {
            try {
                Context context = ActivityTracker.instance.appContext;
                DeviceIdentifier.ensureUuid(context);
                this.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Request request = chain.request();

        Request.Builder builder = request.newBuilder();
        builder.header("X-VC", "22");
        builder.header("X-VN", "1.3.8");
        builder.header("X-Network", NetworkType.typeName(NetworkType.currentType));
        builder.header("X-PID", "90");
        // If the access key is null or empty, neither user header is sent.
        if (UserInfo.accessKey != null && !UserInfo.accessKey.isEmpty()) {
            builder.header("X-UserId", UserInfo.currentUid);
            builder.header("X-CK", UserInfo.accessKey);
        }
        if (androidId != null)
            builder.header("X-AID", androidId);
        Locale locale = Locale.getDefault();
        if (locale != null)
            builder.header("X-LAN", locale.getLanguage() + "_" + locale.getCountry());
        builder.header("X-OST", "0");

        // header() replaces any existing value with the same name instead of adding a second one.
        return chain.proceed(builder.build());
    }

}
