package app.upload;

import app.model.UploadTokenInfo;

import e.a.n.e.b.h_2;

/**
 * Byte-array counterpart of the file mapper: known URL if present, otherwise an upload.
 */
public final class BytesUploadMapper implements e.a.m.c_2<UploadTokenInfo, e.a.d_2<String>> {

    public final byte[] bytes;

    public final String[] keyHolder;

    public BytesUploadMapper(byte[] bytes, String[] keyHolder) {
        this.bytes = bytes;
        this.keyHolder = keyHolder;
    }

    @Override
    public e.a.d_2<String> a(UploadTokenInfo info) throws Exception {
        e.a.d_2<String> call;
        String url = info.url;
        // Use the URL from the token response when present, otherwise upload the bytes
        if (url != null) {
            // The server already knows the content, so the bytes are not sent again.
            call = e.a.p.a.C(new h_2<>(url));
        } else {
            call = e.a.p.a.C(new e.a.n.e.b.c_2<>(new BytesUploadTask(this, info)));
        }
        return call;
    }
}
