/*
 * Downloads the image at imageUrl as a bitmap, writes it as a JPEG into the shared MediaStore
 * image collection, shows a toast for success or failure, and broadcasts a media-scan request for
 * the new entry. The file name is guessed from the URL. The context is the application context
 * held by the ActivityTracker singleton. run blocks on Glide's submit().get(), so it must run off
 * the main thread.
 */
package app.share;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.URLUtil;

import com.brivanix.kuaibao.R;

import com.bumptech.glide.Glide;

import app.util.sys.AppUtils;
import app.support.ActivityTracker;
import app.support.FileLogger;

import java.io.IOException;
import java.io.OutputStream;

public final class ImageSaveTask implements Runnable {

    public final String imageUrl;

    public ImageSaveTask(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void run() {
        ActivityTracker activityTracker = ActivityTracker.instance;
        Context context = activityTracker.appContext;

        ContentValues values = new ContentValues();
        // http://example.com/foo/bar-2.png --> bar-2.png
        values.put(MediaStore.Images.Media.DISPLAY_NAME,
                URLUtil.guessFileName(imageUrl, null, null));
        OutputStream outputStream = null;
        try {
            // get() blocks until the full-size bitmap is loaded, and a failed load throws. No
            // MediaStore row is inserted until the download has succeeded.
            Bitmap bmp = Glide
                    .with(context)
                    .asBitmap()
                    .load(imageUrl)
                    .submit()
                    .get();

            // A failure in insert or openOutputStream is caught by the catch block below, like a
            // download failure.
            Uri imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            outputStream = context.getContentResolver().openOutputStream(imageUri);
            // Quality 100 is the highest JPEG setting; whatever format the source had, it is
            // stored re-encoded as JPEG.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            AppUtils.showToast(R.string.image_saved);

            Intent scanMedia = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
            context.sendBroadcast(scanMedia);
        } catch (Exception e) {
            AppUtils.showToast(R.string.save_failed);
            FileLogger.debugWithThrowable("ShareManager", "downloadAndNotify download failed", e);
            e.printStackTrace();
        } finally {
            // The stream is still null when the failure came before openOutputStream, so close is
            // attempted only on a stream that was opened.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
