/*
 * Handles the dialog that asks before downloading over the mobile network.
 */
package app.upgrade;

import android.app.Activity;
import android.content.DialogInterface;

import app.dialog.NoticeDialog;
import app.util.sys.AppUtils;
import app.util.JsonUtil;

public class MobileNetConfirmListener implements NoticeDialog.NoticeListener {
    public final UpgradeManager manager;
    public final Activity activity;

    public MobileNetConfirmListener(UpgradeManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onButtonClick(int btnId) {
        // Only the positive button counts as consent.
        if (btnId != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        // Saving the flag lets later startDownload calls, even after a restart, download without
        // asking again.
        manager.versionInfo.mobileNet = true;
        AppUtils.writeFile(activity, "version_info.json", JsonUtil.toJson(manager.versionInfo));
        manager.startDownload();
    }
}
