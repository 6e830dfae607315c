/*
 * Ends the profile update chained by MemoSaveCallback. Slot 3 is cleared; a returned profile is
 * stored, cached by uid and sent out as bus event 302, and avatarChanged is reset. A null result
 * shows a failure toast instead. Both paths close the waiting dialog and finish the activity.
 */
package app.memo;

import android.app.Dialog;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.user.MemoManagementActivity;

import app.event.BusEvent;
import app.event.EventBus;
import d.c.a.http.AuthFailedObserver;
import app.im.session.SessionManager;
import app.data.UserInfo;
import app.ui.base.DisposableHolder;
import app.util.sys.AppUtils;
import core.chat.ChatHelper;

public class ProfileUpdateCallback extends AuthFailedObserver<UserInfo> {

    public final MemoManagementActivity activity;

    public ProfileUpdateCallback(MemoManagementActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onResult(int id, UserInfo result) {
        MemoManagementActivity activity = this.activity;
        DisposableHolder disposableHolder = activity.taskRunner;
        disposableHolder.dispose2(3);
        if (result != null) {
            // loaded is marked before saving so the stored copy counts as matching the server.
            result.loaded = true;
            ChatHelper.saveUserInfo(result);
            SessionManager.userCache.put(result.uid, result);
            BusEvent event = new BusEvent(302, result);
            EventBus.instance.dispatch(event);
            // Cleared only on success, so after a failed update the flag stays set on this
            // activity object.
            activity.avatarChanged = false;
        } else {
            AppUtils.showToast(R.string.update_profile_fail);
        }
        Dialog dialog = activity.waitingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        activity.finish();
    }
}
