/*
 * Handles the server's answer to a WeChat login. A non-null LoginCookie means success: the form's
 * code, password and type go into the pref_app preferences and the cookie is saved; a null result
 * shows a network-error toast.
 */
package app.wechat;

import android.content.Context;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.wxapi.WXEntryActivity;

import app.util.sys.AppUtils;
import core.chat.ChatHelper;
import app.data.LoginCookie;
import app.model.LoginRequest;
import d.c.a.http.AuthFailedObserver;

@SuppressWarnings("SpellCheckingInspection")
public class LoginResultCallback extends AuthFailedObserver {
    public final WXEntryActivity activity;
    public final LoginRequest form;

    public LoginResultCallback(WXEntryActivity activity, LoginRequest form) {
        this.activity = activity;
        this.form = form;
    }

    @Override
    public void onResult(int code, Object object) {
        // The result code is not consulted; only a null object counts as failure.
        LoginCookie user = (LoginCookie) object;
        if (user != null) {
            Context cxt = activity;
            AppUtils.putString(cxt, "pref_app", "u_code", form.code);
            AppUtils.putString(cxt, "pref_app", "u_word", form.password);
            AppUtils.putPrefInt(cxt, "pref_app", "u_type", form.type);
            ChatHelper.saveCookie(user);
        } else {
            AppUtils.showToast(R.string.network_error);
        }
        // The activity finishes in both cases.
        activity.finish();
    }
}
