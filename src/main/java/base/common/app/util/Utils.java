package base.common.app.util;

import android.os.Build;

import app.support.ActivityTracker;

/** Helpers of the permission guide (setting/LimitActivity). */
public class Utils {

    public static String getResString(int resId) {
        return ActivityTracker.instance.appContext.getString(resId);
    }

    /** Android 6 and later grant dangerous and special permissions at run time. */
    public static boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
