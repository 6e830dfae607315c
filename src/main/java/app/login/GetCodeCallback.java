/*
 * Handles the send-verification-code response for MobileFragment. It frees the request slot, then
 * either fills in the code and starts the countdown, or restores the button so the user can try
 * again.
 */
package app.login;

import com.brivanix.kuaibao.R;

import app.util.sys.AppUtils;
import d.c.a.http.AuthFailedObserver;

import java.util.Map;

public class GetCodeCallback extends AuthFailedObserver {
    public final MobileFragment owner;

    public GetCodeCallback(MobileFragment mobileFragment) {
        this.owner = mobileFragment;
    }

    @Override
    public void onResult(int i, Object obj) {
        Map map = (Map) obj;
        // Slot 2 is released first so the fragment's isFree(2) checks allow a new request and the
        // text watcher can enable the button again.
        this.owner.requests.dispose2(2);
        // Status 0 fills in any returned "vrc" value and starts the countdown. Status -4 shows the
        // number-error toast. Any other status is reported as a network error.
        if (i != -4) {
            if (i != 0) {
                AppUtils.showToast(R.string.network_error);
                this.owner.getCodeButton.setText(R.string.reget);
                this.owner.getCodeButton.setEnabled(true);
                return;
            }
            Object obj2 = map.get("vrc");
            if (obj2 != null) {
                this.owner.codeInput.setText(obj2.toString());
            }
            this.owner.startCountdown();
            return;
        }
        AppUtils.showToast(R.string.mobile_num_error);
        this.owner.getCodeButton.setText(R.string.reget);
        this.owner.getCodeButton.setEnabled(true);
    }
}
