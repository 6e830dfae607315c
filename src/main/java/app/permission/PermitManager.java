package app.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.brivanix.kuaibao.R;

import app.support.ActivityTracker;
import app.support.FileLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and requests of the permissions the app needs; requests go through PermissionFragment,
 * whose result comes back to the activity as onResult(500, what, allGranted).
 */
public class PermitManager {

    /** True when every one of the permissions is granted. */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True when the camera is granted already; otherwise asks for it (what 4006) and answers false. */
    public static boolean requestCamera(Activity activity) {
        String[] permissions = {Manifest.permission.CAMERA};
        if (hasPermissions(activity, permissions)) {
            return true;
        }
        List<PermissionGroup> groups = new ArrayList<>();
        groups.add(new PermissionGroup(permissions, R.string.perm_camera_title, R.string.perm_camera_message));
        PermissionFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), groups, 4006);
        return false;
    }

    /** True when storage can be read already; otherwise asks for it (what 4001) and answers false. */
    public static boolean requestStorage(Activity activity) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (hasPermissions(activity, permissions)) {
            return true;
        }
        List<PermissionGroup> groups = new ArrayList<>();
        groups.add(new PermissionGroup(permissions, R.string.perm_storage_title, R.string.perm_storage_message));
        PermissionFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), groups, 4001);
        return false;
    }

    /** True when the calendar can be read and written already; otherwise asks for it (what 4005) and answers false. */
    public static boolean requestCalendar(Activity activity) {
        String[] permissions = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        if (hasPermissions(activity, permissions)) {
            return true;
        }
        List<PermissionGroup> groups = new ArrayList<>();
        groups.add(new PermissionGroup(permissions, R.string.perm_calendar_title, R.string.perm_calendar_message));
        PermissionFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), groups, 4005);
        return false;
    }

    /** Type 30: the app may read app usage. */
    public static boolean isType30Granted(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName())
                == AppOpsManager.MODE_ALLOWED;
    }

    /** Type 31: the app may show notifications. */
    public static boolean isType31Granted(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Type 32: the app may draw over other apps. */
    public static boolean isType32Granted(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /** Remembers when a permission type of a cared user was found not granted (pref "perm_state"). */
    public static void recordTypeState(String uid, int type, long time) {
        app.support.ActivityTracker.instance.appContext.getSharedPreferences("perm_state", Context.MODE_PRIVATE)
                .edit().putLong(uid + "_" + type, time).apply();
    }

    /** The app may use the precise location. */
    public static boolean hasLocationPermission(Context context) {
        return hasPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
    }

    /** The app may use the location in the background too. */
    public static boolean hasBackgroundLocationPermission(Context context) {
        return hasPermissions(context, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION});
    }

    /** The app may read and write the device calendar. */
    public static boolean hasCalendarPermission(Context context) {
        return hasPermissions(context, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR});
    }

    /** One of the app's accessibility services is switched on. */
    public static boolean hasAccessibilityPermission(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return services != null && services.contains(context.getPackageName() + "/");
    }

    /** One of the app's device admin receivers is active. */
    public static boolean hasDeviceAdminPermission(Context context) {
        android.app.admin.DevicePolicyManager dpm = (android.app.admin.DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        List<android.content.ComponentName> admins = dpm == null ? null : dpm.getActiveAdmins();
        if (admins != null) {
            for (android.content.ComponentName admin : admins) {
                if (admin.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Phones whose makers stop apps from starting at boot unless the user allows it. */
    public static boolean needsAutoBoot() {
        String maker = android.os.Build.MANUFACTURER == null ? "" : android.os.Build.MANUFACTURER.toLowerCase(java.util.Locale.ROOT);
        return maker.contains("xiaomi") || maker.contains("huawei") || maker.contains("honor") || maker.contains("oppo")
                || maker.contains("vivo") || maker.contains("meizu") || maker.contains("oneplus");
    }

    /**
     * True when the location may be used in the foreground and background already; otherwise asks
     * for both, explained with the given layout (what 4002), and answers false.
     */
    public static boolean requestLocationAndBackground(Activity activity, int layout) {
        if (hasLocationPermission(activity) && hasBackgroundLocationPermission(activity)) {
            return true;
        }
        List<PermissionGroup> groups = new ArrayList<>();
        PermissionGroup group = new PermissionGroup(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                R.string.perm_location_title, R.string.perm_location_message);
        group.customLayout = layout;
        groups.add(group);
        PermissionFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), groups, 4002);
        return false;
    }

    /** True when storage can be read. */
    public static boolean hasStoragePermission(Context context) {
        return hasPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    /** Manufacturers whose systems stop apps from starting at boot unless the user allows it. */
    private static final String[] AUTO_BOOT_MAKERS = {"xiaomi", "huawei", "honor", "oppo", "vivo", "meizu", "letv", "samsung"};

    /** Before API 29 background location comes with foreground location. */
    public static boolean hasBackgroundLocation(Context context) {
        if (Build.VERSION.SDK_INT < 29) {
            return hasLocationPermission(context);
        }
        return hasPermissions(context, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION});
    }

    public static boolean hasUsageAccess(Context context) {
        return isType30Granted(context);
    }

    public static boolean hasFloatWindowPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean isBatteryOptimizationIgnored(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return power != null && power.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /** True when one of this app's accessibility services is switched on. */
    public static boolean isAccessibilityEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return enabled != null && enabled.contains(context.getPackageName() + "/");
    }

    public static boolean isAutoBootManufacturer() {
        for (String maker : AUTO_BOOT_MAKERS) {
            if (maker.equalsIgnoreCase(Build.MANUFACTURER)) {
                return true;
            }
        }
        return false;
    }

    /** Auto start can be switched on only where the maker has a setting for it and an app to open it. */
    public static boolean supportsAutoStart() {
        return isAutoBootManufacturer()
                && autoBootIntent().resolveActivity(ActivityTracker.instance.appContext.getPackageManager()) != null;
    }

    private static Intent autoBootIntent() {
        Context context = ActivityTracker.instance.appContext;
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Opens the app's system settings page, where the maker's auto start switch lives; marks auto_boot as seen. */
    public static void showAutoBootSettings() {
        Context context = ActivityTracker.instance.appContext;
        context.getSharedPreferences("pref_app", Context.MODE_PRIVATE).edit().putBoolean("auto_boot", true).apply();
        try {
            context.startActivity(autoBootIntent());
        } catch (Exception e) {
            FileLogger.error("PermitManager", "showAutoBootSettings", e);
        }
    }

    private static void openSettings(Activity activity, String action, boolean withPackage) {
        Intent intent = withPackage
                ? new Intent(action, Uri.fromParts("package", activity.getPackageName(), null))
                : new Intent(action);
        if (Settings.ACTION_APP_NOTIFICATION_SETTINGS.equals(action)) {
            intent = new Intent(action).putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            FileLogger.error("PermitManager", action, e);
        }
    }

    /** True when usage access is granted already; otherwise opens its settings screen and answers false. */
    public static boolean requestAppUsage(Activity activity) {
        if (hasUsageAccess(activity)) {
            return true;
        }
        openSettings(activity, Settings.ACTION_USAGE_ACCESS_SETTINGS, false);
        return false;
    }

    public static boolean requestFloatWindow(Activity activity) {
        if (hasFloatWindowPermission(activity)) {
            return true;
        }
        openSettings(activity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, true);
        return false;
    }

    public static boolean requestAccessibility(Activity activity) {
        if (isAccessibilityEnabled(activity)) {
            return true;
        }
        openSettings(activity, Settings.ACTION_ACCESSIBILITY_SETTINGS, false);
        return false;
    }

    public static boolean requestNotification(Activity activity) {
        if (areNotificationsEnabled(activity)) {
            return true;
        }
        openSettings(activity, Settings.ACTION_APP_NOTIFICATION_SETTINGS, false);
        return false;
    }

    public static boolean requestBatteryIgnore(Activity activity) {
        if (isBatteryOptimizationIgnored(activity)) {
            return true;
        }
        openSettings(activity, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, true);
        return false;
    }

    /** True when location is granted already; otherwise asks for it (what 4004) and answers false. */
    public static boolean requestLocation(Activity activity) {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (hasPermissions(activity, permissions)) {
            return true;
        }
        List<PermissionGroup> groups = new ArrayList<>();
        groups.add(new PermissionGroup(permissions, R.string.perm_location_title, R.string.perm_location_message));
        PermissionFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), groups, 4004);
        return false;
    }

    /** A remote ICE candidate from its JSON form {id, label, candidate}. */
    public static org.webrtc.IceCandidate iceCandidateFromJson(org.json.JSONObject json) throws org.json.JSONException {
        return new org.webrtc.IceCandidate(json.getString("id"), json.getInt("label"), json.getString("candidate"));
    }
}
