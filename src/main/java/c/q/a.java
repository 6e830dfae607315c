package c.q;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;

import app.support.ActivityTracker;

import java.util.Locale;

/**
 * Project statics that the shrinker merged into one class under this name; only the members that
 * the app calls.
 */
public class a {

    /** Applies the language saved in pref "pref_app"/"language": "Chinese", "English", or "" for the system's. */
    public static void j0(Context context) {
        String language = context.getSharedPreferences("pref_app", Context.MODE_PRIVATE).getString("language", "");
        Locale locale;
        if ("Chinese".equals(language)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if ("English".equals(language)) {
            locale = Locale.ENGLISH;
        } else {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** Starts the map SDK, which waits for the user's consent to the privacy policy, in the main process. */
    public static void J() {
        Context context = ActivityTracker.instance.appContext;
        SDKInitializer.setCoordType(CoordType.GCJ02);
        SDKInitializer.initialize(context);
        SDKInitializer.setHttpsEnable(true);
    }
}
