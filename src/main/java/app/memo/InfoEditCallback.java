/*
 * Carries on a profile edit once the avatar upload returns its URL. The URL is stored on the
 * activity's userInfo, and then the name fields are checked. An empty name shows a tip and closes
 * the progress dialog; otherwise the first name, last name and birthday are copied into userInfo
 * and updateProfile is called with the same dialog.
 */
package app.memo;

import android.app.Dialog;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.user.InfoEditActivity;

import app.support.FileLogger;
import app.util.sys.AppUtils;

public class InfoEditCallback implements AvatarHelper.Callback {

    public final InfoEditActivity activity;
    public final Dialog dialog;

    public InfoEditCallback(InfoEditActivity activity, Dialog progressBar) {
        this.activity = activity;
        dialog = progressBar;
    }

    @Override
    public void onFileLoad(String url) {
        FileLogger.debug("InfoEdit", "file success");
        InfoEditActivity activity = this.activity;
        // The avatar URL is kept even when the name check below fails.
        activity.userInfo.avatar = url;
        String firstName = activity.firstNameEdit.getText().toString();
        String lastName = activity.lastNameEdit.getText().toString();
        if (activity.isNameEmpty(firstName, lastName)) {
            AppUtils.showToast(R.string.profile_name_tip);
            Dialog dialog = this.dialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        } else {
            activity.userInfo.firstName = activity.firstNameEdit.getText().toString();
            activity.userInfo.lastName = activity.lastNameEdit.getText().toString();
            activity.userInfo.birthday = activity.birthday;
            activity.updateProfile(dialog);
        }
    }
}
