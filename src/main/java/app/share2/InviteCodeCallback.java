/*
 * Handles the result of an invite-code request for InviteCodeActivity. It first clears the
 * activity's pending subscription, then stores and shows the code, or shows a load-failure toast
 * when the result is null.
 */
package app.share2;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.invite.InviteCodeActivity;

import app.model.CodeResult;

import app.util.sys.AppUtils;

import d.c.a.http.AuthFailedObserver;

public class InviteCodeCallback extends AuthFailedObserver {

    public final InviteCodeActivity activity;

    public InviteCodeCallback(InviteCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int what, Object o) {
        CodeResult result = (CodeResult) o;
        activity.subscription = null;
        if (result != null) {
            activity.shareCode = result.code;
            activity.shareHelper.showCode(result.code);
        } else {
            AppUtils.showToast(R.string.load_failed);
        }
    }
}
