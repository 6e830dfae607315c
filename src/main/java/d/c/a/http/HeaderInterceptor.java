package d.c.a.http;

import android.content.Context;
import android.provider.Settings;

import d.app.core.model.UserInfo;
import app.support.ActivityTracker;
import app.support.DeviceIdentifier;
import app.support.NetworkType;

import h.b0;
import h.g0;
import h.k0;

import java.io.IOException;
import java.util.Locale;

/**
 * Adds client, network, locale and login headers to every outgoing request. One instance is shared
 * by the client, so the cached androidId is per process.
 */
public class HeaderInterceptor implements b0 {
    public String androidId;

    @Override
    public k0 intercept(b0.a chain) throws IOException {
        // A failed lookup leaves androidId null, so it is retried on the next request and X-AID is
        // omitted meanwhile.
        if (this.androidId == null) {
            try {
                Context context = ActivityTracker.instance.appContext;
                DeviceIdentifier.ensureUuid(context);
                this.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        g0 request = ((h.p0.h.g_2) chain).f_4;

        g0.a builder = new g0.a(request);
        builder.d("X-VC", "22");
        builder.d("X-VN", "1.3.8");
        builder.d("X-Network", NetworkType.typeName(NetworkType.currentType));
        builder.d("X-PID", "90");
        // The user id is sent only alongside a non-empty cookie; an empty cookie sends neither
        // header.
        if (UserInfo.currentCookie != null && !UserInfo.currentCookie.isEmpty()) {
            builder.d("X-UserId", UserInfo.currentUserId);
            builder.d("X-CK", UserInfo.currentCookie);
        }
        if (androidId != null)
            builder.d("X-AID", androidId);
        Locale locale = Locale.getDefault();
        if (locale != null)
            builder.d("X-LAN", locale.getLanguage() + "_" + locale.getCountry());
        builder.d("X-OST", "0");

        return ((h.p0.h.g_2) chain).a(builder.b());
    }

}
