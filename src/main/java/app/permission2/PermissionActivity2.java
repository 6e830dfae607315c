package app.permission2;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import app.dialog.NoticeDialog;
import app.ui.base.BaseActivity;

/**
 * Base of screens that ask for runtime permissions with an explanation first. Overlay and
 * write-settings are special permissions: they are granted on a system settings screen, and
 * checked again when the user comes back from it.
 */
public abstract class PermissionActivity2 extends BaseActivity {
    public static final int REQUEST_PERMISSIONS = 7001;
    public static final int REQUEST_SPECIAL = 7002;

    /** Told once whether the asked permissions ended granted. */
    public interface PermissionCallback {
        void onPermissionResult(boolean granted);
    }

    public PermissionCallback pendingCallback;
    public String pendingSpecial;

    public boolean isPermissionGranted(String permission) {
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            return Settings.canDrawOverlays(this);
        }
        if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
            return Settings.System.canWrite(this);
        }
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(String permission, String rationale, PermissionCallback callback) {
        requestPermissionsWithRationale(new String[]{permission}, rationale, callback);
    }

    /**
     * Answers at once when everything is granted; otherwise shows the rationale (when given) and,
     * on OK, asks the system. Cancel answers not granted.
     */
    public void requestPermissionsWithRationale(final String[] permissions, String rationale, final PermissionCallback callback) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= isPermissionGranted(permission);
        }
        if (granted) {
            if (callback != null) {
                callback.onPermissionResult(true);
            }
            return;
        }
        pendingCallback = callback;
        if (rationale == null || rationale.isEmpty()) {
            askSystem(permissions);
            return;
        }
        NoticeDialog dialog = new NoticeDialog(this);
        dialog.layoutRes = com.brivanix.kuaibao.R.layout.dialog_note3;
        dialog.contentText = rationale;
        dialog.listener = new NoticeDialog.NoticeListener() {
            @Override
            public void onButtonClick(int type) {
                if (type == -1) {
                    askSystem(permissions);
                } else {
                    answer(false);
                }
            }
        };
        dialog.show();
    }

    public final void askSystem(String[] permissions) {
        String special = null;
        for (String permission : permissions) {
            if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission) || Manifest.permission.WRITE_SETTINGS.equals(permission)) {
                special = permission;
            }
        }
        if (special == null) {
            requestPermissions(permissions, REQUEST_PERMISSIONS);
            return;
        }
        pendingSpecial = special;
        String action = Manifest.permission.SYSTEM_ALERT_WINDOW.equals(special)
                ? Settings.ACTION_MANAGE_OVERLAY_PERMISSION : Settings.ACTION_MANAGE_WRITE_SETTINGS;
        try {
            startActivityForResult(new Intent(action, Uri.parse("package:" + getPackageName())), REQUEST_SPECIAL);
        } catch (Exception e) {
            answer(false);
        }
    }

    public final void answer(boolean granted) {
        PermissionCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onPermissionResult(granted);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            answer(granted);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SPECIAL && pendingSpecial != null) {
            String special = pendingSpecial;
            pendingSpecial = null;
            answer(isPermissionGranted(special));
        }
    }
}
