package app.memo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import app.permission.PermitManager;
import app.util.sys.AppUtils;
import io.reactivex.disposables.Disposable;

/**
 * Gets a new avatar photo for an activity: the camera writes cropFile (request 2), a picked image
 * comes back as request 1; either is cropped into photoFile (request 3), which the activity then
 * shows and uploads (uploadTask).
 */
public class AvatarHelper {

    /** Told the address of the uploaded avatar. */
    public interface Callback {
        void onFileLoad(String url);
    }

    public final Activity activity;
    public final File photoFile;
    public final File cropFile;
    public Disposable uploadTask;

    public AvatarHelper(Activity activity) {
        this.activity = activity;
        File dir = new File(activity.getCacheDir(), "avatar");
        dir.mkdirs();
        photoFile = new File(dir, "avatar.jpg");
        cropFile = new File(dir, "camera.jpg");
    }

    /** Takes a photo into cropFile (request 2); without the camera permission asks for it first (4006). */
    public void openCamera() {
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            PermitManager.requestCamera(activity);
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.fileToUri(cropFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 2);
    }

    /** Crops the image at uri to a 300x300 square written to photoFile (request 3). */
    public void processUri(Uri uri) {
        photoFile.delete();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, 3);
    }
}
