package app.login;

import com.brivanix.kuaibao.R;

import app.util.sys.AppUtils;
import d.c.a.http.AuthFailedObserver;
import core.chat.ChatHelper;

public class DeleteAccountCallback extends AuthFailedObserver {

    public final DeleteReasonFragment fragment;

    public DeleteAccountCallback(DeleteReasonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int code, Object response) {
        if (code == 0) {
            ChatHelper.logout();
            fragment.dispatchResult(201, 1, null);
        } else {
            AppUtils.showToast(R.string.account_del_failed);
        }
    }
}
