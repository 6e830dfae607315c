package app.ui.handler;

import android.content.Context;

import com.brivanix.kuaibao.main.SplashActivity;

import app.dialog.NoticeDialog;
import app.util.sys.AppUtils;

/**
 * The splash screen's privacy consent: OK (-1) remembers the consent (pref "privacy"), starts the
 * SDKs that wait for it and goes on to login; any other answer closes the app.
 */
public class PrivacyDialogCallback implements NoticeDialog.NoticeListener {
    public final SplashActivity activity;

    public PrivacyDialogCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonClick(int type) {
        if (type == -1) {
            AppUtils.putBoolean(activity, "pref_app", "privacy", true);
            c.q.a.startAfterPrivacyConsent();
            activity.checkLoginAndRoute();
        } else {
            activity.finish();
        }
    }
}
