/*
 * Observable source that puts the mapper's bytes into storage through the shared Qiniu
 * UploadManager, using the key in keyHolder[0] and the token from the response. A single
 * UploadCallback relays progress, cancellation and completion to the emitter.
 */
package app.upload;

import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import app.callback.SourceCallback;

import app.data.TokenResult;
import io.reactivex.ObservableEmitter;

public class BytesUploadTask extends SourceCallback<String> {
    public final BytesUploadMapper mapper;

    public final TokenResult request;

    public BytesUploadTask(BytesUploadMapper mapper, TokenResult request) {
        this.mapper = mapper;
        this.request = request;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
        UploadManager uploadManager = UploadHelper.getUploadManager();
        UploadHelper.UploadCallback uploadCallback = new UploadHelper.UploadCallback(emitter);
        // keyHolder[0] is read when subscribed, so it must be set before the upload starts.
        uploadManager.put(this.mapper.bytes, this.mapper.keyHolder[0], this.request.token, uploadCallback, new UploadOptions(null, null, false, uploadCallback, uploadCallback));
    }
}
