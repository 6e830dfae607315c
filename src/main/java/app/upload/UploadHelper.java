/*
 * Keeps one lazily built Qiniu UploadManager shared by the upload tasks, plus the callback that
 * bridges its asynchronous uploads to an RxJava emitter. The callback reports a cancel once the
 * subscriber disposes and logs progress. On completion it emits the URL from the response, or
 * emits an error.
 */
package app.upload;

import android.text.TextUtils;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;

import app.support.FileLogger;

import org.json.JSONObject;
import io.reactivex.ObservableEmitter;

public class UploadHelper {

    /**
     * Declared volatile so the double-checked locking in getUploadManager hands other threads a
     * fully built manager.
     */
    public static volatile UploadManager instance;

    public static class UploadCallback implements UpCompletionHandler, UpProgressHandler, UpCancellationSignal {

        public final ObservableEmitter<String> emitter;

        public UploadCallback(ObservableEmitter<String> emitter) {
            this.emitter = emitter;
        }

        @Override
        public boolean isCancelled() {
            // Disposing the subscription is the only way an upload gets cancelled.
            return this.emitter.isDisposed();
        }

        @Override
        public void progress(String key, double percent) {
            FileLogger.debug(
                    "FileUploader",
                    "progress key="
                            + key
                            + "; percent="
                            + percent
            );
        }

        @Override
        public void complete(String key, ResponseInfo info, JSONObject object) {
            FileLogger.debug(
                    "FileUploader",
                    "complete key="
                            + key
                            + "; info="
                            + info.toString()
                            + "; object"
                            + object
            );
            // Nothing is emitted after disposal.
            if (this.emitter.isDisposed()) {
                return;
            }
            if (info.isOK()) {
                // The response carries the uploaded file's URL under "u"
                String url = object.optString("u");
                // A successful response with an empty or missing URL falls through and is reported
                // as an error.
                if (!TextUtils.isEmpty(url)) {
                    this.emitter.onNext(url);
                    return;
                }
            }
            // A cancelled upload ends without onError, since cancellation comes from the
            // subscriber disposing.
            if (!info.isCancelled()) {
                this.emitter.onError(new Exception(info.error));
            }
        }
    }

    public static UploadManager getUploadManager() {
        if (instance == null) {
            synchronized (UploadHelper.class) {
                if (instance == null) {
                    // Uploads larger than putThreshhold's 1 MB go in 512 KB chunks, so a 3 MB file
                    // takes 6 chunks; the timeouts are in seconds.
                    instance = new UploadManager(
                            new Configuration.Builder()
                                    .chunkSize(512 * 1024)
                                    .putThreshhold(1024 * 1024)
                                    .connectTimeout(10)
                                    .useHttps(true)
                                    .responseTimeout(60)
                                    .build()
                    );
                }
            }
        }
        return instance;
    }
}
