/*
 * Installs the APK whose URI arrives in the "install_apk_file_uri" extra, first requesting the
 * REQUEST_INSTALL_PACKAGES permission with code 34. If the permission is granted,
 * ApkInstaller.install runs and the activity closes. Otherwise the system unknown-sources settings
 * page for this package opens with code 32. On return from that page, the activity installs or
 * shows a failure toast, then finishes.
 */
package com.brivanix.kuaibao.PhoneResourses;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.brivanix.kuaibao.R;

import app.common.core.base.BaseActivity;
import app.common.core.global.holder.AppHolder;
import app.common.core.ui.res.text.ResourceStrings;
import app.common.core.util.ApkInstaller;

public class InstallActivity extends BaseActivity {
    public Uri apkUri;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("install_apk_file_uri")) {
               // apkUri stays null when the extra is absent.
               apkUri=Uri.parse(intent.getStringExtra("install_apk_file_uri"));

            }
        }
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
                34);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
       super.onRequestPermissionsResult(requestCode,permissions,grantResults);
      if(requestCode == 34){
            // An empty grantResults array, as when the request is interrupted, is treated the same
            // as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                ApkInstaller.install(apkUri);
                finish();
            }else{
                // The "package:" URI points the settings screen at this app's own entry.
                Uri packageURI = Uri.parse("package:" + AppHolder.context.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent,32);
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 32){
            // canRequestPackageInstalls exists only from API 26, so older devices install straight
            // away on return.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (getPackageManager().canRequestPackageInstalls()) {
                    ApkInstaller.install(apkUri);
                    finish();
                }else
                {
                    Toast.makeText(InstallActivity.this,ResourceStrings.get(R.string.install_app_fail),Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            else {
                ApkInstaller.install(apkUri);
                finish();
            }

        }
    }
}
