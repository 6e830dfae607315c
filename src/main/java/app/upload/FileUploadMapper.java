/*
 * Turns an upload-token response into an observable of the file URL. It emits the response's URL
 * directly when one is present; otherwise it uploads the file under the key stored in keyHolder,
 * using the response's token.
 */
package app.upload;

import app.data.TokenResult;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.io.File;

public final class FileUploadMapper implements Function<TokenResult, Observable<String>> {

    public final File file;

    public final String[] keyHolder;

    public FileUploadMapper(File file, String[] keyHolder) {
        this.file = file;
        this.keyHolder = keyHolder;
    }

    @Override
    public Observable<String> apply(TokenResult info) throws Exception {
        Observable<String> call;
        String url = info.url;
        // Use the URL from the token response when present, otherwise upload the file
        if (url != null) {
            call = Observable.just(url);
        } else {
            call = Observable.create(new FileUploadTask(this, info));
        }
        return call;
    }
}
