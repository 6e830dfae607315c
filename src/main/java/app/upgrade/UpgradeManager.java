/*
 * Keeps the update state read from apk_info.json and version_info.json, runs the APK download and
 * opens the installer. VersionResponseHandler supplies new version data, showUpdateDialog offers
 * download or install, and startDownload runs a DownloadTask on the io scheduler with its observer
 * held in limiter slot 1. That observer saves progress to apk_info.json and starts the install
 * when the download finishes.
 */
package app.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.brivanix.kuaibao.R;

import app.ui.base.DisposableHolder;
import app.dialog.NoticeDialog;
import app.data.ApkInfo;
import app.data.VersionInfo;
import app.util.sys.AppUtils;
import app.support.ActivityTracker;
import app.support.FileLogger;
import app.support.NetworkType;
import app.util.JsonUtil;

import java.io.File;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class UpgradeManager {
    public ApkInfo apkInfo;
    public VersionInfo versionInfo;
    public long lastCheckTime;

    /**
     * Slot 1 holds the running download observer, so isFree(1) blocks a second download;
     * VersionResponseHandler frees slot 0 when a version result arrives.
     */
    public DisposableHolder limiter = new DisposableHolder(2);

    public UpgradeManager() {
        Context context = ActivityTracker.instance.appContext;
        String json = AppUtils.readFile(context, "apk_info.json");
        apkInfo = JsonUtil.fromJson(json, ApkInfo.class);
        json = AppUtils.readFile(context, "version_info.json");
        versionInfo = JsonUtil.fromJson(json, VersionInfo.class);
    }

    public void startDownload() {
        // Returns if there is no version info, the version code is not above 22, or a download
        // already holds slot 1.
        if (versionInfo == null || versionInfo.code <= 22 || !limiter.isFree(1)) {
            return;
        }
        if (apkInfo == null) {
            apkInfo = new ApkInfo();
            apkInfo.url = versionInfo.url;
            apkInfo.path = ActivityTracker.instance.appContext.getExternalFilesDir(null).
                    getAbsolutePath();
            File file = new File(apkInfo.path);
            if (!file.exists()) {
                file.mkdir();
            }
            // substring keeps the slash, so a url ending in "/app.apk" gives "<dir>/app.apk"; with
            // no slash the name is the url's md5 plus ".apk".
            int p = apkInfo.url.lastIndexOf('/');
            if (p != -1) {
                apkInfo.path += apkInfo.url.substring(p);
            } else {
                apkInfo.path += "/" + AppUtils.md5Hex(apkInfo.url) + ".apk";
            }
            file = new File(apkInfo.path);
            file.delete(); //delete any local file when apk_info.json not exists
        } else if (isDownloaded()) {
            showUpdateDialog();
            return;
        }
        // The download starts only if the user allowed the mobile network or currentType is 1;
        // otherwise this call does nothing.
        if (versionInfo.mobileNet || NetworkType.currentType == 1) {
            DisposableObserver observer = new DisposableObserver() {

                @Override
                public void onError(Throwable e) {
                    limiter.dispose2(1);
                }

                @Override
                public void onNext(Object o) {
                    ApkInfo info = (ApkInfo) o;
                    switch (info.status) {
                        case 1:
                            //save current status
                            Context context = ActivityTracker.instance.appContext;
                            // Status 1 arrives after every chunk, so the saved realSize lets a
                            // restart resume from the last chunk written.
                            AppUtils.writeFile(context, "apk_info.json", JsonUtil.toJson(info));
                            break;
                        case 2:
                            // If VersionResponseHandler has replaced apkInfo after a newer version
                            // arrived, a finished older download is not installed.
                            if (apkInfo != info) {
                                break;
                            }
                            //finish, not dispose
                            startInstall(UpgradeManager.this);
                            break;
                    }
                    FileLogger.debug("UpgradeManager", "download status=" + info.status);
                }

                @Override
                public void onComplete() {
                    // Freeing slot 1 on completion or error lets a later startDownload run again.
                    limiter.dispose2(1);
                }
            };

            DownloadTask task = new DownloadTask(apkInfo);
            Observable<ApkInfo> source = Observable.create(task);
            source.subscribeOn(Schedulers.io()).subscribe(observer);
            limiter.set(1, observer);
        }
    }

    public final boolean isDownloaded() {
        // The file counts as complete only when its size is known, all of it has been written and
        // the file still exists.
        if (apkInfo != null && apkInfo.fileSize > 0L && apkInfo.fileSize == apkInfo.realSize &&
                apkInfo.path != null) {
            File file = new File(apkInfo.path);
            return file.exists();
        }
        return false;
    }

    public final void showUpdateDialog() {
        Activity activity = ActivityTracker.instance.currentActivity;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The listener uses this value from when the dialog was built, not from when the button is
        // clicked.
        boolean downloaded = isDownloaded();
        NoticeDialog dialog = new NoticeDialog(activity);
        dialog.layoutRes = R.layout.update_dialog_new;
        dialog.listener = new NoticeDialog.NoticeListener() {
            @Override
            public void onButtonClick(int btnId) {
                if (btnId == DialogInterface.BUTTON_POSITIVE) {
                    if (downloaded) {
                        startInstall(UpgradeManager.this);
                    } else if (NetworkType.currentType == 0) {
                        // ask before downloading over the mobile network
                        Activity activity = ActivityTracker.instance.currentActivity;
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        NoticeDialog noteDialog = new NoticeDialog(activity);
                        noteDialog.layoutRes = R.layout.dialog_note2;
                        noteDialog.setContentRes(R.string.tips_upgrade_mobile);

                        noteDialog.listener = new MobileNetConfirmListener(
                                UpgradeManager.this, activity);
                        noteDialog.show();
                    } else {
                        // startDownload still checks the network type and the mobileNet flag
                        // itself.
                        startDownload();
                    }
                }
            }
        };
        dialog.contentText = versionInfo.desc;
        if (downloaded) {
            dialog.setTitleRes(R.string.version_upgrade);
            dialog.okTextRes = R.string.install;
        }
        // The dialog can only be closed through its buttons.
        dialog.cancelable = false;
        Dialog popup = dialog.create();
        TextView version = (TextView) popup.findViewById(R.id.version);
        version.setText(versionInfo.name);
        popup.show();

        // Saving prompted stops VersionResponseHandler from showing the dialog again unless
        // versionInfo.auto is set.
        versionInfo.prompted = true;
        AppUtils.writeFile(activity, "version_info.json", JsonUtil.toJson(versionInfo));
    }

    public static void startInstall(UpgradeManager manager) {
        try {
            Context context = ActivityTracker.instance.appContext;
            Intent intent = new Intent(Intent.ACTION_VIEW).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            // Before Android N a file uri is used; from N on, a FileProvider content uri is
            // needed, with read permission granted to the installer.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(new File(manager.apkInfo.path));
            } else {
                uri = FileProvider.getUriForFile(context, "com.brivanix.kuaibao.files", new File(manager.apkInfo.path));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            // A failed install is only logged; nothing retries it.
            if (FileLogger.isEnabled()) {
                FileLogger.debugWithThrowable("UpgradeManager", "startInstall", e);
            }
        }
    }
}
