/*
 * Builds a QQ share parameter bundle and hands it to the Tencent SDK along with the activity
 * currently in front. With a target URL it shares a link at once. Without one, it first downloads
 * the image with Glide and saves it as a JPEG at a path from AppUtils.getPictureFilePath, then
 * shares only if a bitmap was obtained. Results go to a QqShareListener, which only logs them. The
 * image branch blocks on the download, so run belongs on a background thread.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.brivanix.kuaibao.R;
import com.tencent.tauth.Tencent;

import com.bumptech.glide.Glide;

import app.util.sys.AppUtils;
import app.support.ActivityTracker;
import app.support.FileLogger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class QqShareTask implements Runnable {

    public final String targetUrl;
    public final Context context;
    public final String title;
    public final String summary;
    public final String imageUrl;

    public QqShareTask(String targetUrl, Context context, String title, String summary, String imageUrl) {
        this.targetUrl = targetUrl;
        this.context = context;
        this.title = title;
        this.summary = summary;
        this.imageUrl = imageUrl;
    }

    @Override
    public void run() {
        ActivityTracker activityTracker = ActivityTracker.instance;

        Bundle params = new Bundle();

        // 1: link share, 5: image-only share
        params.putInt("req_type",
                targetUrl != null
                        ? 1
                        : 5);
        // The app name is resolved through the passed context, not the tracked activity.
        params.putString("appName", context.getString(R.string.app_name));
        params.putString("targetUrl", targetUrl);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("imageUrl", imageUrl);

        // With no foreground activity the task returns before creating the SDK instance; nothing
        // is logged or shown.
        Activity activity = activityTracker.currentActivity;
        if (activity == null) {
            return;
        }

        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());

        if (targetUrl == null) {
            // The path is computed before the try block so that both catch blocks can log it.
            String filename = AppUtils.getPictureFilePath(context, imageUrl);

            // download image file
            Bitmap bitmap = null;
            FileOutputStream outputStream = null;
            try {

                bitmap = Glide
                        .with(context)
                        .asBitmap()
                        .load(imageUrl)
                        .submit()
                        .get();

                // save to file
                outputStream = new FileOutputStream(filename);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            } catch (FileNotFoundException e) {
                FileLogger.debug("ShareManager", "downloadImage save failed path=" +filename);
                e.printStackTrace();
            } catch (Exception e) {
                FileLogger.debugWithThrowable("ShareManager", "downloadImage download failed path=" +filename, e);
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (bitmap != null) {
                // The current activity is read again because the download may take long enough
                // that the one checked earlier is no longer in front.
                activity = activityTracker.currentActivity;
                if (activity != null) {
                    mTencent.shareToQQ(activity, params, new QqShareListener());
                    FileLogger.debug("ShareManager", "QQ share image path=" + filename);
                }
            }
        } else {
            // A link share needs no download and uses the activity checked above.
            mTencent.shareToQQ(activity, params, new QqShareListener());
        }
    }
}
