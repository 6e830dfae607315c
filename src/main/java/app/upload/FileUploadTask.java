/*
 * Observable source that uploads the mapper's file through the shared UploadManager, using the key
 * held in keyHolder[0] and the token from the response. One UploadCallback acts as completion
 * handler, progress handler and cancellation signal, so disposing the subscriber stops the upload.
 */
package app.upload;

import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import app.callback.SourceCallback;

import app.data.TokenResult;
import io.reactivex.ObservableEmitter;

public class FileUploadTask extends SourceCallback<String> {
    public final FileUploadMapper mapper;

    public final TokenResult request;

    public FileUploadTask(FileUploadMapper mapper, TokenResult request) {
        this.mapper = mapper;
        this.request = request;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
        UploadManager uploadManager = UploadHelper.getUploadManager();
        UploadHelper.UploadCallback uploadCallback = new UploadHelper.UploadCallback(emitter);
        // The UploadOptions arguments leave extra params and MIME type unset, turn off CRC
        // checking, and pass the callback twice, once for progress and once for cancellation.
        uploadManager.put(
                this.mapper.file,
                this.mapper.keyHolder[0],
                this.request.token, uploadCallback,
                new UploadOptions(
                        null,
                        null,
                        false,
                        uploadCallback,
                        uploadCallback
                )
        );
    }
}
