/*
 * Turns an upload-token response into an observable of the file URL. It emits the response's URL
 * directly when one is present; otherwise it uploads the in-memory bytes under the key stored in
 * keyHolder, using the response's token.
 */
package app.upload;

import app.data.TokenResult;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

public final class BytesUploadMapper implements Function<TokenResult, Observable<String>> {

    public final byte[] bytes;

    public final String[] keyHolder;

    public BytesUploadMapper(byte[] bytes, String[] keyHolder) {
        this.bytes = bytes;
        this.keyHolder = keyHolder;
    }

    @Override
    public Observable<String> apply(TokenResult info) throws Exception {
        Observable<String> call;
        String url = info.url;
        // Use the URL from the token response when present, otherwise upload the bytes
        if (url != null) {
            call = Observable.just(url);
        } else {
            call = Observable.create(new BytesUploadTask(this, info));
        }
        return call;
    }
}
