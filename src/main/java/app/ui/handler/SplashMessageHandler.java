package app.ui.handler;

import com.brivanix.kuaibao.main.SplashActivity;

import app.data.UserInfo;
import app.event.BusEvent;
import app.event.EventListener;
import app.im.session.SessionManager;
import app.support.FileLogger;
import core.chat.ChatHelper;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import io.reactivex.disposables.Disposable;

/**
 * Waits on the splash screen for the user: with no user yet, for the login (bus event 1); then
 * loads the user's profile from the server and hands back to checkLoginAndRoute, which goes on to
 * the role picker or the main screen. A stored login that the server refuses (401) is forgotten,
 * and the splash goes on to the login screen.
 */
public class SplashMessageHandler extends EventListener {
    public final SplashActivity activity;
    public Disposable request;

    public SplashMessageHandler(SplashActivity activity, boolean mainThread) {
        super(mainThread);
        this.activity = activity;
        if (!UserInfo.currentUid.isEmpty()) {
            loadProfile();
        }
    }

    @Override
    public void onEvent(BusEvent event) {
        if (event.what == 1 && request == null && !UserInfo.currentUid.isEmpty()) {
            loadProfile();
        }
    }

    public final void loadProfile() {
        final String uid = UserInfo.currentUid;
        FileLogger.debug("SplashMessageHandler", "loadProfile uid=" + uid);
        AuthFailedObserver<UserInfo> observer = new AuthFailedObserver<UserInfo>() {
            @Override
            public void onResult(int code, UserInfo user) {
                request = null;
                if (SplashMessageHandler.this.isDisposed() || activity.isFinishing()) {
                    return;
                }
                if (user != null && uid.equals(UserInfo.currentUid)) {
                    if (user.uid == null) {
                        user.uid = uid;
                    }
                    if (user.name == null) {
                        user.name = "";
                    }
                    c.q.a.keepLoadedProfile(user);
                    SplashMessageHandler.this.dispose();
                    activity.checkLoginAndRoute();
                } else if (code == -5) {
                    ChatHelper.logout();
                    SplashMessageHandler.this.dispose();
                    activity.checkLoginAndRoute();
                } else {
                    app.util.sys.AppUtils.showToast(com.brivanix.kuaibao.R.string.network_error);
                    activity.finish();
                }
            }
        };
        request = observer;
        ApiClient.applySchedulers(ApiClient.api.getProfile(uid, -1L)).subscribe(observer);
    }

    @Override
    public void dispose() {
        super.dispose();
        Disposable pending = request;
        if (pending != null) {
            pending.dispose();
        }
    }
}
