/*
 * Observable source that computes the Qiniu etag of a file and emits it once, without onComplete;
 * an exception thrown while reading reaches subscribers as an error.
 */
package app.upload;

import app.callback.SourceCallback;

import com.qiniu.android.utils.Etag;

import java.io.File;
import io.reactivex.ObservableEmitter;

public final class FileEtagTask extends SourceCallback<String> {
    public final File file;

    public FileEtagTask(File file) {
        this.file = file;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
        String etag = Etag.file(this.file);
        emitter.onNext(etag);
    }
}
