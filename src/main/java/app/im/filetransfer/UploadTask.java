/*
 * Engine task that uploads a local file with the Qiniu UploadManager, passing the task's hash as
 * key and ukey as token. It also serves as the SDK's completion, progress and cancellation hooks.
 * Absolute paths are uploaded as a File. Other paths are read through openStream into memory,
 * which only files under 10 MiB may use. The SDK result becomes the task's final state through
 * finishWith.
 */
package app.im.filetransfer;

import android.content.Context;
import android.text.TextUtils;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.Etag;

import app.download.DownloadTask;
import app.download.LocalFileFetcher;
import app.download.TaskInfo;
import app.download.TaskListener;
import app.upload.UploadHelper;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

public class UploadTask extends LocalFileFetcher implements UpCompletionHandler,
        UpProgressHandler, UpCancellationSignal {

    public UploadTask(Context context, TaskInfo task, TaskListener listener) {
        super(context, task, listener);
    }

    @Override
    public void execute() throws Exception {
        UploadManager manager = UploadHelper.getUploadManager();

        if (DownloadTask.isAbsolutePath(task.path)) {
            File localFile = new File(task.path);

            manager.put(localFile, task.hash, task.ukey, this,
                new UploadOptions(null, task.mimeType, false, this, this));
        } else {
            FileInputStream inputStream = openStream();
            try {

            // A hash is computed from the stream only when none was supplied.
            if (TextUtils.isEmpty(task.hash)) {
                task.hash = Etag.stream(inputStream, task.fileSize);
            }
            // For example, a 3 MiB file is read fully into a byte array and uploaded, while any
            // file of 10,485,760 bytes or more fails the task without uploading.
            if (task.fileSize < 10 * 1024 * 1024) {
                int toRead = (int) task.fileSize;
                byte[] data = new byte[toRead];

                // read may return fewer bytes than asked for, so this loops until fileSize bytes
                // are in or the stream ends. A short stream leaves the rest of the array as zeros.
                for (int offset = 0; toRead > 0;) {
                    int read = inputStream.read(data, offset, toRead);
                    if (read == -1) break;
                    offset += read;
                    toRead -= read;
                }
                manager.put(data, task.hash, task.ukey, this,
                    new UploadOptions(null, task.mimeType, false, this, this));
            } else {
                finishWith(TaskInfo.FAILURE, null);
            }
            } finally {
                inputStream.close();
            }
        }
    }

    @Override
    public void complete(String key, ResponseInfo info, JSONObject response) {
        // On success the response field u becomes task.url, which FileTransferManager.onStop
        // copies into the message. A cancelled response gives ABORTED and anything else FAILURE.
        if (info.isOK()) {
            task.url = response.optString("u");
            finishWith(TaskInfo.FINISHED, null);
        } else if (info.isCancelled()) {
            finishWith(TaskInfo.ABORTED, null);
        } else {
            finishWith(TaskInfo.FAILURE, null);
        }
    }

    @Override
    public void validateUrl() throws Exception {
        // The upload token and the hash must both be non-empty, or the task is rejected with
        // IllegalArgumentException.
        if (task.ukey == null || task.ukey.isEmpty()) {
            throw new IllegalArgumentException("upload key is empty");
        }
        if (task.hash == null || task.hash.isEmpty()) {
            throw new IllegalArgumentException("file hash is empty");
        }
    }

    @Override
    public boolean isCancelled() {
        return task.aborted;
    }

    @Override
    public void progress(String key, double percent) {
        // percent is a 0 to 1 fraction; for example, 0.25 of a 4096-byte file reports 1024 bytes.
        updateProgress((long) (task.fileSize * percent));
    }
}
