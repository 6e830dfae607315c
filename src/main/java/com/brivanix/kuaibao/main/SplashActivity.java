/*
 * Walks a launch through its start-up steps before opening MainActivity: an image guide on first
 * run, privacy consent, login, role choice, then group tips or a member-adding screen. Each step
 * ends in a callback that starts the next: dialogs and the guide report through onResult, child
 * activities through onActivityResult with request codes 101 to 103. Steps that need a resumed
 * activity are parked in pendingStep and run by onResume. The "pref_app" value "guide01" holds
 * flag bits: 0x01 marks the guide as seen, and 16 or 4 mark the group tips as answered.
 */
package com.brivanix.kuaibao.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.auth.LoginActivity;
import com.brivanix.kuaibao.group.GroupTipsActivity;
import com.brivanix.kuaibao.group.QRScanJoinActivity;
import com.brivanix.kuaibao.invite.UserQRCodeActivity;

import app.ui.base.BaseActivity;
import app.ui.base.DisposableHolder;
import app.ui.base.ResultListener;
import app.im.session.SessionManager;
import app.dialog.NoticeDialog;
import app.group.ui.RolePickerDialog;
import app.guide.GuideFragment;
import app.ui.handler.PrivacyDialogCallback;
import app.ui.handler.SplashMessageHandler;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import app.util.sys.AppUtils;
import app.support.FileLogger;
import app.data.UserInfo;
import app.data.LoginCookie;
import app.util.JsonUtil;
import core.chat.ChatHelper;

public class SplashActivity extends BaseActivity implements ResultListener {
    public static final int DEFAULT_INDEX;
    public final Handler handler;
    public GuideFragment guideFragment;
    /**
     * 1 means the guide still has to be attached, 2 means the role picker is waiting; onResume
     * acts on it.
     */
    public int pendingStep;
    /**
     * Holds one disposable in slot 0 for the SplashMessageHandler; onDestroy disposes it.
     */
    public final DisposableHolder requestQueue;

    public SplashActivity() {
        super();
        this.handler = new Handler();
        this.requestQueue = new DisposableHolder(1);
    }

    public final void goToMain() {
        this.startActivity(new Intent(this, MainActivity.class));
        this.finish();
    }

    public final void checkLoginAndRoute() {
        // With no user id, login starts for result 101 and, since loggedIn is then false, the else
        // branch below also installs a SplashMessageHandler.
        boolean shouldNavigate = UserInfo.currentUid.isEmpty();
        if(shouldNavigate){
            this.startActivityForResult(new Intent(this, LoginActivity.class), 101);
        }

        boolean loggedIn = !shouldNavigate;

        if (loggedIn) {
            final UserInfo user = SessionManager.getUserInfo(UserInfo.currentUid);
            // A profile without a name is handed to SplashMessageHandler instead of being routed
            // here.
            if (user.name == null) {
                this.requestQueue.set(0, new SplashMessageHandler(this, true));
                return;
            }

            boolean needsRole = user.type == 0;
            if (needsRole) {
                // Showing a dialog needs a resumed activity, so otherwise the picker waits for
                // onResume.
                if (this.isLifecycleResumed()) {
                    this.showRolePicker();
                } else {
                    this.pendingStep = 2;
                }
            } else {
                // Routed after a 1000 ms delay; onDestroy cancels the runnable if the activity
                // goes first.
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Until the group tips have been answered (they write 16, or 4 for a sent
                        // invite code, into guide01) they are shown once, for request 102.
                        if ((AppUtils.getPrefInt(SplashActivity.this, "pref_app", "guide01", 0) & (16 | 4)) == 0) {
                            startActivityForResult(new Intent(SplashActivity.this, GroupTipsActivity.class), 102);
                            return;
                        }
                        goToMain();
                    }
                }, 1000);
            }
        } else {
            this.requestQueue.set(0, new SplashMessageHandler(this, true));
        }
    }

    public final void removeGuideFragment() {
        final GuideFragment guideFragment = this.guideFragment;
        // The field is cleared only when the commit succeeds; a failure is ignored and the
        // fragment kept.
        if (guideFragment != null) {
            try {
                FragmentManager mgr = this.getSupportFragmentManager();
                FragmentTransaction tx = mgr.beginTransaction();
                tx.remove(guideFragment);
                tx.commit();
                this.guideFragment = null;
            } catch (Exception ex) {
                // 忽略异常
            }
        }
    }

    public final void saveRoleAndProceed(final int roleId) {

        final UserInfo user = SessionManager.getUserInfo(UserInfo.currentUid);
        final int previousType = user.type;
        // The role is set before the request because updateProfile sends this object; a null
        // result puts the old type back and reopens the picker.
        user.type = roleId;

        ApiClient.applySchedulers(ApiClient.api.updateProfile(user)).subscribe(new AuthFailedObserver() {
            @Override
            public void onResult(final int responseCode, final Object result) {
                UserInfo retrievedUser = (UserInfo) result;
                if (retrievedUser != null) {
                    c.q.a.keepLoadedProfile(retrievedUser);
                    // A parent with no sessions is sent to scan a member code, and any other role
                    // with no pending uids to its own QR code, both for result 103, which then
                    // opens main; otherwise main opens at once.
                    if (user.isParent()) {
                        if (SessionManager.sessionUids.isEmpty()) {
                            Intent intent = new Intent(SplashActivity.this, QRScanJoinActivity.class)
                                    .putExtra("layout", R.layout.activity_user_scan)
                                    .putExtra("title", R.string.add_member);
                            SplashActivity.this.startActivityForResult(intent, 103);
                        } else {
                            SplashActivity.this.goToMain();
                        }
                    } else {
                        if (SessionManager.pendingUids.isEmpty()) {
                            SplashActivity.this.startActivityForResult(
                                    new Intent(SplashActivity.this, UserQRCodeActivity.class), 103);
                        } else {
                            SplashActivity.this.goToMain();
                        }
                    }
                } else {
                    user.type = previousType;
                    AppUtils.showToast(R.string.save_failed);
                    SplashActivity.this.showRolePicker();
                }
            }
        });
    }

    public final void showRolePicker() {
        try {
            new RolePickerDialog().show(getSupportFragmentManager(), "role");
            FileLogger.debug("SplashActivity", "showRolePicker");
        } catch (Exception ex) {
            FileLogger.error("SplashActivity", "showRolePicker", ex);
        }
    }

    public final void showPrivacyDialog() {
        SharedPreferences prefs = this.getSharedPreferences("pref_app", Context.MODE_PRIVATE);
        boolean privacyAccepted = prefs.getBoolean("privacy", false);
        // Consent stored earlier skips the dialog; otherwise PrivacyDialogCallback continues the
        // flow.
        if (privacyAccepted) {
            // a stored account (pref_app/cookie) logs in again: the messaging service connects with it
            LoginCookie cookie = JsonUtil.fromJson(prefs.getString("cookie", null), LoginCookie.class);
            if (cookie != null)
                ChatHelper.saveCookie(cookie);
            this.checkLoginAndRoute();
        } else {
            NoticeDialog dialog = new NoticeDialog(this);
            dialog.layoutRes = R.layout.privacy_view;
            dialog.contentText = c.q.a.linkedText(R.string.splash_privacy_policy, R.color.textMain1);
            // Not cancelable, so the dialog can only be closed through its callback.
            dialog.cancelable = false;
            dialog.listener = new PrivacyDialogCallback(this);
            android.app.Dialog view = dialog.show();
            // The link handler can only be set once show has built the view; without it the policy
            // links would not respond to taps.
            TextView content = view.findViewById(R.id.content);
            content.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onResult(final int requestId, final int resultCode, final Object data) {
        if (requestId == 106) {
            // Writes 1, replacing the whole stored value, then drops the guide and moves on to
            // privacy consent.
            AppUtils.putPrefInt(this, "pref_app", "guide01", 1);
            this.removeGuideFragment();
            this.showPrivacyDialog();
        } else if (requestId == 111) {
            FileLogger.debug("SplashActivity", "onRolePicked role=" + resultCode);
            // Picker result to role: 0 gives 1, 1 gives 2, 3 gives 3; any other result, such as 2,
            // closes the splash.
            switch (resultCode) {
                case 0:
                    this.saveRoleAndProceed(1);
                    break;
                case 1:
                    this.saveRoleAndProceed(2);
                    break;
                case 3:
                    this.saveRoleAndProceed(3);
                    break;
                default:
                    this.finish();
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 101:
                // A login that returns without a user finishes the splash; a logged-in return does
                // nothing further in this method.
                if (UserInfo.currentUid.isEmpty()) {
                    this.finish();
                    return;
                }
                break;
            case 102:
                // Only result code -1 opens the main screen; any result closes the splash.
                if (resultCode == -1) {
                    this.startActivity(new Intent(this, MainActivity.class));
                }
                this.finish();
                return;
            case 103:
                this.goToMain();
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_splash);
        ImageView imageView = this.findViewById(R.id.splash);
        // The splash and guide image sets are chosen by two separate c.q.a checks.
        int splashResourceId = c.q.a.usesEnglishAssets() ? R.mipmap.splash : R.mipmap.splash_zh;
        imageView.setImageResource(splashResourceId);

        int[] guideImages;
        if (c.q.a.usesChineseGuide()) {
            guideImages = new int[]{R.mipmap.guide1_zh, R.mipmap.guide2_zh, R.mipmap.guide3_zh};
        } else {
            guideImages = new int[]{R.mipmap.guide1_en, R.mipmap.guide2_en, R.mipmap.guide3_en};
        }

        if (guideImages.length > 0) {
            SharedPreferences prefs = this.getSharedPreferences("pref_app", Context.MODE_PRIVATE);
            int guideStatus = prefs.getInt("guide01", 0);
            // Example: guide01 of 0 shows the guide; 1 or 17 skips straight to the privacy dialog.
            boolean guideShown = (guideStatus & 0x01) != 0;

            if (!guideShown) {

                int code = GuideFragment.DEFAULT_CODE;
                Bundle args = new Bundle();
                args.putIntArray("data", guideImages);
                args.putBoolean("type", true);

                GuideFragment fragment = new GuideFragment();
                fragment.setArguments(args);
                this.guideFragment = fragment;
                // The fragment is attached later in onResume, and the privacy dialog waits for the
                // guide's 106 result.
                this.pendingStep = 1;
                return;
            }
        }
        this.showPrivacyDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the delayed routing runnable so it cannot start activities after destroy.
        this.handler.removeCallbacksAndMessages(null);
        this.removeGuideFragment();
        this.requestQueue.disposeAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        final int step = this.pendingStep;
        if (step != 1) {
            if (step != 2) {
                return;
            }
            // Reset before showing so a later resume does not open a second picker.
            this.pendingStep = 0;
            this.showRolePicker();
        } else if (this.guideFragment != null && !this.guideFragment.isAdded()) {
            try {
                FragmentManager mgr = this.getSupportFragmentManager();
                FragmentTransaction tx = mgr.beginTransaction();
                tx.add(android.R.id.content, this.guideFragment, "guide");
                tx.commit();
            } catch (Exception ex) {
            }
        }
    }

    static {
        DEFAULT_INDEX = 0;
    }
}
