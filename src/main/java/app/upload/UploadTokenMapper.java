package app.upload;

import d.c.a.http.ApiClient;
import app.model.UploadTokenInfo;

import java.io.File;

/**
 * Runs first in the chain: stores the key for the later upload step, then requests a token.
 */
public final class UploadTokenMapper implements e.a.m.c_2<String, e.a.d_2<UploadTokenInfo>> {

    public final String[] keyHolder;

    public final File file;

    public UploadTokenMapper(String[] keyHolder, File file) {
        this.keyHolder = keyHolder;
        this.file = file;
    }

    @Override
    public e.a.d_2<UploadTokenInfo> a(String key) throws Exception {
        // Written here so the upload mappers that share this array read the same key afterwards.
        keyHolder[0] = key;
        return ApiClient.api.getUploadToken(this.file.length(), key);
    }
}
