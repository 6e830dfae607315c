/*
 * Handles the resend response for PasswordFragment. It frees slot 0, restarts the countdown on
 * status 0, and on any other status restores the reget label and enables the button again.
 */
package app.login;

import com.brivanix.kuaibao.R;

import d.c.a.http.AuthFailedObserver;

public class ResendCallback extends AuthFailedObserver<Object> {
    public final PasswordFragment owner;

    public ResendCallback(PasswordFragment passwordFragment) {
        this.owner = passwordFragment;
    }

    @Override
    public void onResult(int i, Object obj) {
        this.owner.requests.dispose2(0);
        if (i == 0) {
            this.owner.startCountdown();
            return;
        }
        this.owner.resendButton.setText(R.string.reget);
        this.owner.resendButton.setEnabled(true);
    }
}
