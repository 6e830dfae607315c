/*
 * Handles the reply to EmailLoginFragment's email code request, freeing its slot 2 and updating
 * its send and login buttons by result code.
 */
package app.login;

import com.brivanix.kuaibao.R;

import app.util.sys.AppUtils;
import d.c.a.http.AuthFailedObserver;

public class EmailCodeCallback extends AuthFailedObserver {

    public final EmailLoginFragment loginFragment;

    public EmailCodeCallback(EmailLoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void onResult(int code, Object response) {
        loginFragment.requestQueue.dispose2(2);
        switch (code) {
            case 0:
                // On success the send button stays disabled until the countdown finishes and
                // re-enables it, and login becomes possible.
                loginFragment.startCountdown();
                AppUtils.showToast(R.string.tips_email_reg);
                loginFragment.loginButton.setEnabled(true);
                break;
            case -4:
                // Code -4 re-enables sending without showing a toast.
                loginFragment.sendButton.setText(R.string.reget);
                loginFragment.sendButton.setEnabled(true);
                break;
            default:
                AppUtils.showToast(R.string.network_error);
                loginFragment.sendButton.setText(R.string.reget);
                loginFragment.sendButton.setEnabled(true);
                break;
        }
    }
}
