/*
 * Installs an APK whose URI arrives in the "install_apk_file_uri" extra, after first getting
 * permission to install packages. onCreate parses the URI and issues a request with code 34. If
 * that request is granted, onRequestPermissionsResult installs and closes. Otherwise it opens the
 * system screen for allowing unknown app sources under request code 32. When that screen returns,
 * onActivityResult installs if installs are now allowed, or shows a failure toast, and closes in
 * every case.
 */
package com.brivanix.kuaibao.localfile;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.brivanix.kuaibao.R;

import app.shared.core.global.AppContext;
import app.shared.core.res.ResUtils;
import app.shared.core.ui.BaseActivity;
import app.shared.core.util.AppInstaller;

public class InstallActivity extends BaseActivity {

    /**
     * Null when the extra is absent. It is set once in onCreate and read by all three install
     * calls.
     */
    public Uri apkUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("install_apk_file_uri")) {
            apkUri = Uri.parse(intent.getStringExtra("install_apk_file_uri"));
        }
        // The array names the install-packages permission, and 34 is the same number
        // onRequestPermissionsResult switches on.
        c.h.b.a.c(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 34);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 34:
                // An empty grantResults array counts as a denial and leads to the settings screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //安装程序
                    AppInstaller.install(apkUri);
                    finish();
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse(new StringBuilder().append("package:").append(AppContext.instance.context.getPackageName()).toString()));
                    startActivityForResult(intent, 32);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 32) {
            // canRequestPackageInstalls exists only from API 26 (O), so older devices install
            // without asking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (getPackageManager().canRequestPackageInstalls()) {
                    //安装程序
                    AppInstaller.install(apkUri);
                    finish();
                } else {
                    Toast.makeText(this, ResUtils.getString(R.string.install_app_fail), Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                //安装程序
                AppInstaller.install(apkUri);
                finish();
            }
        }
    }
}
