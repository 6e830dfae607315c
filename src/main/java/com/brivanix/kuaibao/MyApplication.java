/*
 * Runs startup once per app process. It sets up file logging from a saved preference, installs a
 * crash handler, and logs build and device details when logging is on. It then decides whether
 * this is the main process by comparing the current process name with the launcher activity's
 * process. The main process migrates old preferences by a stored version code and applies the
 * saved language. Other processes set up the map SDK and WebRTC. Both paths start more work only
 * once the "privacy" flag is true, and the memory callbacks empty the avatar bitmap cache.
 */
package com.brivanix.kuaibao;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;

import app.image.AvatarLoader;
import app.ui.handler.WebRtcInitRunnable;
import app.util.sys.AppUtils;
import app.data.UserInfo;
import app.support.ActivityTracker;
import app.support.FileLogger;
import app.network.NetworkObserver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        ActivityTracker tracker = ActivityTracker.instance;
        super.onCreate();
        ActivityTracker.register(this);

        // Logging stays off unless pref_app holds log_enabled as true, so on first launch it is
        // off.
        AppUtils.initLogging(tracker.appContext, AppUtils.getPrefBoolean(tracker.appContext, "pref_app", "log_enabled", false));

        // Replaces the default handler, so an uncaught exception on any thread is logged with the
        // thread's name and id and then ends the process through System.exit(0).
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                FileLogger.error("MyApplication", "ERROR: thread name=" + t.getName() + "; id=" + t.getId(), e);
                e.printStackTrace();
                System.exit(0);
            }
        });

        new NetworkObserver(this) {
        };

        // Build, device and screen details are written only when file logging is enabled.
        if (FileLogger.isEnabled()) {
            try {
                PackageInfo i = getPackageManager().getPackageInfo(getPackageName(), 0);
                FileLogger.debug("MyApplication", "GIT_HASH=80b04467; BUILD_TIME=2021-11-29 11:24; version=" + i.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            FileLogger.debug("MyApplication", "Mobile manufacture=" + Build.MANUFACTURER + "; brand=" + Build.BRAND + "; model=" + Build.MODEL + "; version=" + Build.VERSION.SDK_INT + "; release=" + Build.VERSION.RELEASE);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            FileLogger.debug("MyApplication", "screen density=" + metrics.density + "; width=" + metrics.widthPixels + "; height=" + metrics.heightPixels);
        }

        // Read before any migration below, so this launch keeps the old consent value even if the
        // wipe clears it.
        boolean initialized = getSharedPreferences("pref_app", MODE_PRIVATE).getBoolean("privacy", false);
        PackageManager pm = tracker.appContext.getPackageManager();
        String pkgName = tracker.appContext.getPackageName();
        Intent launch = new Intent(Intent.ACTION_MAIN).setPackage(pkgName);
        ResolveInfo resolveInfo = pm.resolveActivity(launch, 64);
        // the launcher activity's process is the main process
        String main_process_name = null;
        // Falls back to the package name when no launcher activity resolves or its processName is
        // empty, which is the default process name for an app.
        if (resolveInfo != null && resolveInfo.activityInfo != null)
            main_process_name = resolveInfo.activityInfo.processName;
        if (TextUtils.isEmpty(main_process_name))
            main_process_name = pkgName;
        boolean onMainProcess = main_process_name.equals(ActivityTracker.getProcessName());
        if (onMainProcess) {
            // A missing v_code reads as 0. Below 14, every pref_app value is wiped and the
            // signed-in user's "u"+uid database is deleted. For example, 10 triggers the wipe, and
            // the next step then raises it to 22.
            int vCode = getSharedPreferences("pref_app", MODE_PRIVATE).getInt("v_code", 0);
            if (vCode < 14) {
                getSharedPreferences("pref_app", MODE_PRIVATE).edit().clear().apply();
                // currentUid is dereferenced directly here, so it must be non-null on the main
                // process.
                if (!UserInfo.currentUid.isEmpty()) {
                    deleteDatabase("u" + UserInfo.currentUid);
                }
            }
            // Values from 14 to 21 skip the wipe but are still raised to 22; values of 22 or more
            // are left as they are.
            if (vCode < 22)
                AppUtils.putPrefInt(this, "pref_app", "v_code", 22);
            // The language is applied on every main-process start, before the consent check.
            c.q.a.applySavedLanguage(this);
            if (initialized) {
                c.q.a.startAfterPrivacyConsent();
            }
        } else if (initialized) {
            // Non-main processes with consent set the coordinate type before initialize, then
            // enable HTTPS.
            SDKInitializer.setCoordType(CoordType.GCJ02);
            SDKInitializer.initialize(getApplicationContext());
            SDKInitializer.setHttpsEnable(true);
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            // WebRTC setup runs on its own single-thread executor, off the thread running
            // onCreate.
            executorService.execute(new WebRtcInitRunnable());
        }
    }

    @Override
    public void onLowMemory() {
        // Every cached avatar bitmap is evicted, and only when the cache exists.
        if (AvatarLoader.bitmapCache != null) {
            AvatarLoader.bitmapCache.evictAll();
        }
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        // The cache is emptied at every trim level, not only the severe ones.
        if (AvatarLoader.bitmapCache != null) {
            AvatarLoader.bitmapCache.evictAll();
        }
        super.onTrimMemory(level);
    }
}
