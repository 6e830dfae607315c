package app.notice;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import app.ui.badge.BadgeCounter;
import app.ui.base.DisposableHolder;
import app.notice.db.NoticeDbHelper;
import app.event.BusEvent;
import app.event.EventBus;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import app.data.Notice;
import app.data.NoticeList;
import app.util.sys.AppUtils;
import app.support.ActivityTracker;
import app.support.FileLogger;
import app.util.JsonUtil;

import io.reactivex.internal.functions.Functions;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Pulls notices from the server on a timer, stores them and keeps the unread badge count.
 */
public class NoticeSync {
    // slot 0: delayed re-sync timer, slot 1: running request
    public static final DisposableHolder syncLimiter = new DisposableHolder(2);

    static {
        // Runs once, when the class loads: the saved unread count is added to badge slot 1 and
        // reported, so the badge shows it before any pull.
        int count = AppUtils.getPrefInt(ActivityTracker.instance.appContext, "pref_app", "snotice_num", 0);
        if (count > 0) {
            SparseIntArray counts = BadgeCounter.counts;
            counts.put(1, counts.get(1) + count);
            BadgeCounter.updateAll(1, count);
        }
    }

    /**
     * Fetches notices changed since timestamp. A null result returns without saving state, so no
     * next pull is scheduled.
     */
    public static void pullNotices(long timestamp) {
        DisposableHolder limiter = syncLimiter;
        Observable<NoticeList> call = ApiClient.api.getNotices(true, timestamp)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        AuthFailedObserver observer = new AuthFailedObserver() {
            @Override
            public void onResult(int status, Object data) {
                NoticeList result = (NoticeList) data;
                if (result == null) {
                    return;
                }
                Context context = ActivityTracker.instance.appContext;
                AppUtils.putLong(context, "pref_app", "nsync_time", result.lmTime);
                AppUtils.putLong(context, "pref_app", "nsync_delta", result.deltaTime);
                // The next pull is due deltaTime ms from now, from lmTime. For example, deltaTime
                // 60000 gives a pull one minute later. This is scheduled before the messages are
                // handled, so an empty list still reschedules.
                limiter.set(0, Observable.timer(result.deltaTime, TimeUnit.MILLISECONDS)
                        .subscribe(new SyncCallback(result.lmTime), Functions.ON_ERROR_MISSING,
                                Functions.EMPTY_ACTION, Functions.emptyConsumer()));
                // With no messages, the unread count is unchanged and no event is posted.
                if (result.messages.isEmpty()) {
                    return;
                }
                for (Notice notice : result.messages) {
                    // Each insert has its own try, so one failed row is logged and skipped without
                    // stopping the rest.
                    try {
                        SQLiteDatabase db = NoticeDbHelper.getInstance().getWritableDatabase();
                        ContentValues cv = new ContentValues();
                        cv.put("data", JsonUtil.toJson(notice));
                        cv.put("time", notice.time);
                        cv.put("uid", notice.id);
                        db.insert("notice", null, cv);
                    } catch (Exception ex) {
                        if (FileLogger.isEnabled()) {
                            FileLogger.debugWithThrowable("NoticeDao", "updateItem", ex);
                        }
                    }
                }
                int count = AppUtils.getPrefInt(context, "pref_app", "snotice_num", 0);
                AppUtils.putPrefInt(context, "pref_app", "snotice_num", count + result.messages.size());
                BadgeCounter.counts.put(1, BadgeCounter.counts.get(1) + result.messages.size());
                BadgeCounter.updateAll(1, result.messages.size());
                // Event 4000 carries the whole NoticeList, after every row has been written.
                BusEvent event = new BusEvent(4000, result);
                EventBus.instance.dispatch(event);
            }
        };
        call.subscribe(observer);
        // Slot 1 holds the observer, so syncIfNeeded does not start a second request while this
        // one is held.
        limiter.set(1, observer);
    }

    /**
     * Starts a pull only when both slots are free. With no saved nsync_time, it asks from 0.
     */
    public static void syncIfNeeded() {
        DisposableHolder limiter = syncLimiter;
        if (limiter.isFree(0) && limiter.isFree(1)) {
            long timestamp = AppUtils.getLong(ActivityTracker.instance.appContext, "pref_app", "nsync_time", 0L);
            pullNotices(timestamp);
        }
    }
}
