/*
 * Receives the address of the uploaded avatar. On success it passes the string to the
 * AvatarHelper.Callback; on a null result it shows a failure toast and closes the progress dialog.
 */
package app.memo;

import android.app.Dialog;

import com.brivanix.kuaibao.R;

import d.c.a.http.AuthFailedObserver;
import app.support.FileLogger;
import app.util.sys.AppUtils;

public class AvatarUploadCallback extends AuthFailedObserver<String> {

    public final AvatarHelper upload;
    public final AvatarHelper.Callback callback;

    public AvatarUploadCallback(AvatarHelper upload, AvatarHelper.Callback cb) {
        super();
        this.upload = upload;
        callback = cb;
    }

    @Override
    public void onResult(int id, String result) {
        upload.uploadTask.dispose();
        if (result != null) {
            FileLogger.debug("InfoEdit", "file success");
            callback.onFileLoad(result);
        } else {
            AppUtils.showToast(R.string.upload_avatar_fail);
            // Reaching the dialog needs a cast, so on this path the callback passed in must be an
            // InfoEditCallback.
            Dialog dialog = ((InfoEditCallback) callback).dialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
