/*
 * Runs on an IO thread and fetches the image file at the message's url through Glide. It writes
 * the file into MediaStore as a new image named from the message's "name". On success it stores
 * the content uri in the message's extra and persists the message through MessageDao. It shows a
 * success or failure toast and returns the url in every case.
 */
package app.chat.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.bumptech.glide.Glide;
import com.brivanix.kuaibao.R;

import java.io.File;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import app.chat.db.MessageDao;
import app.chat.model.Message2;
import app.util.sys.AppUtils;
import app.support.ActivityTracker;
import app.support.FileLogger;

public class SaveImageTask implements Callable<String> {
    public final Message2 message;

    public SaveImageTask(ChatImageFragment fragment, Message2 message) {
        this.message = message;
    }

    @Override
    public String call() throws Exception {
        Context context = ActivityTracker.instance.appContext;
        String url = message.getString("url", "");
        try {
            // submit().get() blocks until Glide has the file, whether downloaded or cached, so
            // this must not run on the main thread.
            File source = Glide.with(context).asFile().load(url).submit().get();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, message.getString("name", ""));
            ContentResolver resolver = context.getContentResolver();
            Uri contentUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream outputStream = resolver.openOutputStream(contentUri);
            // When the copy returns false, the failure toast shows and no "uri" is recorded, so
            // the download button stays.
            if (AppUtils.copyFileToStream(source, outputStream)) {
                String uri = contentUri.toString();
                // With "uri" set, ChatImageAdapter loads the local copy and onPageSelected hides
                // the download button for this image.
                message.extra.put("uri", uri);
                // Persists the message with its new uri so a later ChatImageQuery sees the image
                // as saved.
                MessageDao.addItem(message);
                AppUtils.showToast(R.string.image_saved);
            } else {
                AppUtils.showToast(R.string.save_failed);
            }
        } catch (Exception e) {
            // Any exception, including a failed download, ends with the failure toast; the log
            // line records only the url.
            AppUtils.showToast(R.string.save_failed);
            if (FileLogger.isEnabled()) {
                FileLogger.error("ChatImageFragment", "saveFile url=" + url, null);
            }
        }
        // The url is returned even on failure, so the subscriber always runs and decides by
        // checking "uri".
        return url;
    }
}
