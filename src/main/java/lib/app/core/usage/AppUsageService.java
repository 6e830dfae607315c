package lib.app.core.usage;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.data.AppUsage;
import app.data.UserInfo;
import app.support.FileLogger;
import app.ui.base.DisposableHolder;
import app.util.sys.AppUtils;
import d.c.a.http.ApiClient;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The service's screen-time counter: adds up the time the screen is on (screen on/off
 * broadcasts), and once a day posts each app's foreground time of the last day, as the device
 * counts it (UsageStatsManager), with that screen time (POST activities). MyService takes it down
 * through requests, handler, context and receiver.
 */
public class AppUsageService {
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DisposableHolder requests = new DisposableHolder(1);
    public long screenOnSince;
    public long screenTime;

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                screenOnSince = System.currentTimeMillis();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && screenOnSince > 0) {
                screenTime += System.currentTimeMillis() - screenOnSince;
                screenOnSince = 0;
            }
        }
    };

    public AppUsageService(Context context) {
        this.context = context;
        screenOnSince = System.currentTimeMillis();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(receiver, filter);
        handler.postDelayed(report, AppUtils.getStartOfToday() + DateUtils.DAY_IN_MILLIS - screenOnSince);
    }

    /** The daily report: first at the day's turn, then every day. */
    public final Runnable report = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            UsageEvents events = ((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE))
                    .queryEvents(now - DateUtils.DAY_IN_MILLIS, now);
            Map<String, Long> resumed = new HashMap<>();
            Map<String, AppUsage> apps = new LinkedHashMap<>();
            UsageEvents.Event event = new UsageEvents.Event();
            while (events.getNextEvent(event)) {
                String pkg = event.getPackageName();
                if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                    resumed.put(pkg, event.getTimeStamp());
                } else if (event.getEventType() == UsageEvents.Event.ACTIVITY_PAUSED && resumed.containsKey(pkg)) {
                    AppUsage usage = apps.get(pkg);
                    if (usage == null) {
                        usage = new AppUsage();
                        usage.user_id = UserInfo.currentUid;
                        usage.package_name = pkg;
                        usage.name = AppUtils.getAppLabel(context, pkg);
                        usage.atype = "app";
                        usage.start_time = resumed.get(pkg);
                        usage.time_zone = AppUtils.getTimeZoneOffsetHours();
                        usage.screen_time = getScreenTime();
                        apps.put(pkg, usage);
                    }
                    usage.duration += event.getTimeStamp() - resumed.remove(pkg);
                }
            }
            // The screen time starts again for the new day.
            screenTime = 0;
            screenOnSince = screenOnSince > 0 ? now : 0;
            requests.set(0, Observable.fromIterable(apps.values()).concatMap(ApiClient.api::createActivity)
                    .subscribeOn(Schedulers.io())
                    .subscribe(o -> { }, t -> FileLogger.debugWithThrowable("AppUsageService", "createActivity", t)));
            handler.postDelayed(this, DateUtils.DAY_IN_MILLIS);
        }
    };

    /** Screen-on time counted so far, in milliseconds. */
    public long getScreenTime() {
        return screenTime + (screenOnSince > 0 ? System.currentTimeMillis() - screenOnSince : 0);
    }
}
