/*
 * Handles the reply to a memo save. It clears slot 1 and caches and stores the returned ChildInfo.
 * Then it either chains a profile update when the avatar changed, or closes the waiting dialog and
 * the screen.
 */
package app.memo;

import android.app.Dialog;

import com.brivanix.kuaibao.user.MemoManagementActivity;

import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import app.im.session.SessionManager;
import app.data.ChildInfo;
import app.ui.base.DisposableHolder;
import core.chat.ChatHelper;
import io.reactivex.Observable;

public class MemoSaveCallback extends AuthFailedObserver<ChildInfo> {

    public final MemoManagementActivity activity;

    public MemoSaveCallback(MemoManagementActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onResult(int id, ChildInfo result) {
        this.activity.taskRunner.dispose2(1);
        if (result != null) {
            SessionManager.nickCache.put(result.childId, result);
            ChatHelper.saveChildInfo(result);
        }
        MemoManagementActivity activity = this.activity;

        // The profile update goes into slot 3; ProfileUpdateCallback clears it, dismisses the
        // dialog and finishes the activity, so this branch leaves both of those to it.
        if (activity.avatarChanged) {
            DisposableHolder disposable = activity.taskRunner;
            Observable call = ApiClient.applySchedulers(ApiClient.api.updateProfile(activity.userInfo));
            ProfileUpdateCallback callback = new ProfileUpdateCallback(activity);
            call.subscribe(callback);
            disposable.set(3, callback);
        } else {
            Dialog dialog = activity.waitingDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            this.activity.finish();
        }
    }
}
