/*
 * Handles the version-check response: it frees limiter slot 0 and, if the returned version code is
 * higher than the stored one, cancels any download, saves the new info, deletes the old APK and
 * apk_info.json and clears apkInfo. It then shows the update dialog when the code is above 22 and
 * the version is automatic or was never prompted.
 */
package app.upgrade;

import android.content.Context;

import d.c.a.http.AuthFailedObserver;
import app.data.VersionInfo;
import app.util.sys.AppUtils;
import app.support.ActivityTracker;
import app.util.JsonUtil;

import java.io.File;

import retrofit2.Response;

public class VersionResponseHandler extends AuthFailedObserver {
    public final UpgradeManager manager;

    public VersionResponseHandler(UpgradeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(int expectCode, Object data) {
        Response response = (Response) data;
        manager.limiter.dispose2(0);
        if (response == null) {
            return;
        }
        VersionInfo newVersion = (VersionInfo) response.body();
        if (newVersion != null) {
            Context context = ActivityTracker.instance.appContext;
            // An equal or lower code keeps the stored info and any partial download.
            if (manager.versionInfo == null || manager.versionInfo.code < newVersion.code) {
                //delete old version if code change
                manager.limiter.dispose2(1);
                AppUtils.writeFile(context, "version_info.json", JsonUtil.toJson(newVersion));
                if (manager.apkInfo != null && manager.apkInfo.path != null) {
                    File file = new File(manager.apkInfo.path);
                    file.delete();
                }
                File file = new File(context.getFilesDir(), "apk_info.json");
                file.delete();
                // With apkInfo null, the next startDownload builds a fresh download for the new
                // url.
                manager.apkInfo = null;
                manager.versionInfo = newVersion;
            }
            if (manager.versionInfo.code > 22) {
                if (manager.versionInfo.auto || !manager.versionInfo.prompted) {
                    manager.showUpdateDialog();
                }
            }
        }
        // The time is also recorded when the body is null, but not when the response is null.
        manager.lastCheckTime = System.currentTimeMillis();
    }
}
