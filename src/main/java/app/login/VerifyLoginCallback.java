/*
 * Handles PasswordFragment's login response. A non-null LoginCookie is saved through ChatHelper
 * and result 1 is dispatched from the fragment. A null result shows an error toast.
 */
package app.login;

import com.brivanix.kuaibao.R;

import app.ui.base.BaseFragment;
import core.chat.ChatHelper;
import app.data.LoginCookie;
import app.util.sys.AppUtils;
import d.c.a.http.AuthFailedObserver;

public class VerifyLoginCallback extends AuthFailedObserver {
    public final PasswordFragment owner;

    public VerifyLoginCallback(PasswordFragment passwordFragment) {
        this.owner = passwordFragment;
    }

    @Override
    public void onResult(int i, Object obj) {
        LoginCookie loginCookie = (LoginCookie) obj;
        if (loginCookie != null) {
            ChatHelper.saveCookie(loginCookie);
            BaseFragment fragment = this.owner;
            int defaultState = PasswordFragment.DEFAULT_STATE;
            fragment.dispatchResult(1, 0, null);
            return;
        }
        // With a null result, status -4 is shown as a wrong code and any other status as a network
        // error.
        AppUtils.showToast(i == -4 ? R.string.verify_code_error : R.string.network_error);
    }
}
