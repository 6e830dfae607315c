/*
 * First step of a file upload. It stores the object key in keyHolder[0], then requests an upload
 * token for the file's length and that key. Because the store happens first, a holder shared with
 * an upload mapper already has the key when the token arrives.
 */
package app.upload;

import d.c.a.http.ApiClient;
import app.data.TokenResult;

import java.io.File;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

public final class UploadTokenMapper implements Function<String, Observable<TokenResult>> {

    public final String[] keyHolder;

    public final File file;

    public UploadTokenMapper(String[] keyHolder, File file) {
        this.keyHolder = keyHolder;
        this.file = file;
    }

    @Override
    public Observable<TokenResult> apply(String key) throws Exception {
        keyHolder[0] = key;
        return ApiClient.api.getUploadToken(this.file.length(), key);
    }
}
