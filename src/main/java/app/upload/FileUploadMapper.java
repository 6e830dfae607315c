package app.upload;

import app.model.UploadTokenInfo;

import e.a.n.e.b.h_2;

import java.io.File;

/**
 * Turns a token response into a single URL stream: either the known URL or a fresh file upload.
 */
public final class FileUploadMapper implements e.a.m.c_2<UploadTokenInfo, e.a.d_2<String>> {

    public final File file;

    public final String[] keyHolder;

    public FileUploadMapper(File file, String[] keyHolder) {
        this.file = file;
        this.keyHolder = keyHolder;
    }

    @Override
    public e.a.d_2<String> a(UploadTokenInfo info) throws Exception {
        e.a.d_2<String> call;
        String url = info.url;
        // Use the URL from the token response when present, otherwise upload the file
        if (url != null) {
            // A URL in the token response means no upload is needed, so it is emitted directly.
            call = e.a.p.a.C(new h_2<>(url));
        } else {
            call = e.a.p.a.C(new e.a.n.e.b.c_2<>(new FileUploadTask(this, info)));
        }
        return call;
    }
}
