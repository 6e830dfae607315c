/*
 * Keeps the login cookie fresh by running a refresh call shortly before it expires. updateCookie
 * installs a cookie, then either starts a timer for its remaining lifetime or refreshes at once.
 * The timer calls refreshCookie. On success, refreshCookie stores the new cookie, the access key
 * and the saved JSON, broadcasts event 1 and starts the next timer. requestQueue slots hold the
 * pending timer and the running request, so both can be cancelled together.
 */
package app.messaging;

import app.data.LoginCookie;
import app.data.UserInfo;
import app.event.BusEvent;
import app.event.EventBus;
import d.c.a.http.ApiClient;
import d.c.a.http.BaseHttpObserver;
import app.util.sys.AppUtils;
import app.support.ActivityTracker;
import app.support.FileLogger;
import app.ui.base.DisposableHolder;
import app.util.JsonUtil;

import java.util.concurrent.TimeUnit;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class CookieRefresher {
    /**
     * Seconds subtracted from every expiry, so a refresh starts this long before the cookie
     * actually lapses.
     */
    private static final int COOKIE_VALID_THRESHOLD = 300;

    /**
     * Slot 0 holds the refresh timer and slot 1 holds the running refresh request.
     */
    public final DisposableHolder requestQueue = new DisposableHolder(2);

    public LoginCookie cookie = new LoginCookie();

    public final void scheduleRefresh(long seconds) {
        requestQueue.set(0, Observable.timer(seconds, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).subscribe(new Consumer() {
            @Override
            public void accept(Object value) throws Exception {
                Long tick = (Long)value;
                // Frees slot 0 once the timer fires, before the refresh that will set a new timer.
                requestQueue.dispose2(0);
                refreshCookie();
            }
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
    }

    public final void refreshCookie() {
        // An occupied slot 1 means a refresh is already in flight, so overlapping calls collapse
        // into one request.
        if (!requestQueue.isFree(1))
            return;
        DisposableHolder holder = requestQueue;
        Observable<LoginCookie> call = ApiClient.api.refreshCookie(cookie.refresh_key).subscribeOn(Schedulers.io());
        BaseHttpObserver obs = new BaseHttpObserver() {
            @Override
            public void onResult(int code, Object result) {
                LoginCookie loginCookie = (LoginCookie) result;
                ActivityTracker tracker = ActivityTracker.instance;
                // Frees slot 1 first, so any later refreshCookie call is no longer blocked.
                CookieRefresher.this.requestQueue.dispose2(1);
                if (loginCookie != null) {
                    CookieRefresher.this.cookie = loginCookie;
                    CookieRefresher.this.cookie.update_time = System.currentTimeMillis();
                    UserInfo.accessKey = loginCookie.access_key;
                    String str = JsonUtil.toJson(loginCookie);
                    AppUtils.putString(tracker.appContext, "pref_app", "cookie", str);
                    if (FileLogger.isEnabled()) {
                        FileLogger.debug("CookieEngine", "refreshCookie written");
                    }
                    BusEvent event = new BusEvent(1, null, loginCookie);
                    EventBus.instance.dispatch(event);
                    long exp = loginCookie.expires_in;
                    // The next refresh lands COOKIE_VALID_THRESHOLD seconds early: expires_in 3600
                    // sets a 3300-second timer.
                    scheduleRefresh(exp -= COOKIE_VALID_THRESHOLD);
                } else if (code != -5 && code != -4) {
                    scheduleRefresh(60);
                } else {
                    BusEvent event = new BusEvent(2);
                    EventBus.instance.dispatch(event);
                }
            }
        };
        call.subscribe(obs);
        holder.set(1, obs);
    }

    public final void updateCookie(LoginCookie newCookie) {
        if (newCookie != null) {
            cookie = newCookie;
            // Cancels any timer and request tied to the old cookie before planning for the new
            // one.
            requestQueue.disposeAll();
            UserInfo.currentUid = newCookie.userId;
            UserInfo.accessKey = newCookie.access_key;
            long lifetime = getRemainingLifetime();
            if (lifetime > 0) {
                scheduleRefresh(lifetime);
                BusEvent event = new BusEvent(1);
                EventBus.instance.dispatch(event);
            } else {
                refreshCookie();
            }
        }
    }

    public final long getRemainingLifetime() {
        long current = System.currentTimeMillis();
        long expire = cookie.update_time;
        // Seconds since update_time. With expires_in 3600 and an update 600 seconds ago, the
        // result is 3600 - 600 - 300 = 2700. A result of zero or less makes updateCookie refresh
        // immediately.
        expire = (current - expire) / 1000;
        current = cookie.expires_in;
        expire = current - expire;
        expire -= COOKIE_VALID_THRESHOLD;
        return expire;
    }

}
