package app.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.io.FileInputStream;

/**
 * Keeps the application context and follows the activities' lifecycle: how many are created and
 * resumed, and which one is current.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    public static final ActivityTracker instance = new ActivityTracker();

    public Context appContext;
    public Activity currentActivity;
    public int createdCount;
    public int resumedCount;

    /**
     * Called from the Application (which also registers the lifecycle callbacks) and from a
     * Service, which only sets the context of its process.
     */
    public static void register(Context context) {
        instance.appContext = context.getApplicationContext();
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(instance);
        }
    }

    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buffer = new byte[256];
            int length = 0;
            int b;
            while ((b = in.read()) > 0 && length < buffer.length) {
                buffer[length++] = (byte) b;
            }
            return new String(buffer, 0, length);
        } catch (Exception e) {
            return instance.appContext.getPackageName();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdCount++;
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedCount--;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        createdCount--;
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
