/*
 * Finishes a delete-lock request. Only a result code of 0 clears the peer's stored lock config and
 * lock mode through ChatHelper. Either way, requests.dispose2(2) is called and the activity
 * closes.
 */
package app.lock.settings;

import com.brivanix.kuaibao.control.ui.LockSettingActivity;

import core.chat.ChatHelper;
import d.c.a.http.AuthFailedObserver;

public class DeleteLockCallback extends AuthFailedObserver<Object> {
    public final LockSettingActivity activity;
    public DeleteLockCallback(LockSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int code, Object any) {
        if (code == 0) {
            ChatHelper.clearLockConfig(activity.lockClient.peerId);
            ChatHelper.clearLockMode(activity.lockClient.peerId);
        }
        activity.requests.dispose2(2);
        activity.finish();
    }
}
