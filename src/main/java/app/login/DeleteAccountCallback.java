/*
 * Handles the reply to DeleteReasonFragment's account deletion request: on success it logs out and
 * reports action 201 with result 1, otherwise it shows a failure toast.
 */
package app.login;

import com.brivanix.kuaibao.R;

import app.util.sys.AppUtils;
import d.c.a.http.AuthFailedObserver;
import core.chat.ChatHelper;
import retrofit2.Response;

public class DeleteAccountCallback extends AuthFailedObserver {

    public final DeleteReasonFragment fragment;

    public DeleteAccountCallback(DeleteReasonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int code, Object response) {
        // Freeing slot 0 first lets the delete button send again after a failure.
        fragment.requestQueue.dispose2(0);
        // An error status still arrives as a response, so it is checked here.
        if (code == 0 && ((Response) response).isSuccessful()) {
            ChatHelper.logout();
            fragment.dispatchResult(201, 1, null);
        } else {
            AppUtils.showToast(R.string.account_del_failed);
        }
    }
}
