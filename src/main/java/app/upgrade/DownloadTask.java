package app.upgrade;

import app.callback.SourceCallback;
import app.core.main.model.ApkInfo;

import e.a.e_2;

import h.e0;
import h.f_2;
import h.g0;
import h.k0;
import h.l0;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

public final class DownloadTask extends SourceCallback<ApkInfo> {
    public final ApkInfo info;

    public DownloadTask(ApkInfo info) {
        this.info = info;
    }

    @Override
    public void onSubscribe(e_2<ApkInfo> em) throws Exception {
        info.status = 1;

        e0 okHttpClient = new e0();
        g0.a builder = new g0.a();
        builder.i(info.url);
        if (info.realSize > 0L) {
            builder.d("Range", "bytes=" + info.realSize + "-");
        }

        int code = 0;
        int redirectCount = 0;
        k0 response = null;
        // follow redirects, requests that fail are sent again
        while (code != HttpURLConnection.HTTP_OK && redirectCount < 3) {
            f_2 call;
            try {
                call = okHttpClient.a(builder.b());
            } catch (Exception e) {
                continue;
            }
            try {
                response = ((h.p0.g.e_2) call).T();
            } catch (Exception e) {
                continue;
            }
            try {
                if (em.a()) {
                    return;
                }
                code = response.d_4;
                switch (code) {
                    case 206:
                        code = HttpURLConnection.HTTP_OK;
                        break;
                    case 307:
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        redirectCount++;
                        String nextLocation = response.E("Location", null);
                        if (nextLocation != null) {
                            builder.i(nextLocation);
                            if (code != 307) { //HTTP_TEMP_REDIRECT
                                info.url = nextLocation; //save url (only for non-temp redirect)
                            }
                        }
                        break;
                    case 416:
                        // delete local file if range out of max
                        builder.g("Range");
                        info.fileSize = 0L;
                        info.realSize = 0L;
                        if (info.path != null) {
                            File f = new File(info.path);
                            f.delete();
                        }
                        break;
                }
            } catch (Exception e) {
            }
        }// end of redirect

        if (em.a()) {
            return;
        }
        if (code != HttpURLConnection.HTTP_OK) {
            info.status = 3;
            em.c(info);
            return;
        }

        l0 body = null;
        InputStream is = null;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(info.path, "rw");
            if (info.realSize > 0L) {
                raf.seek(info.realSize);
            }
            body = response.g;
            is = body.E();

            if (info.realSize > 0L) {
                String s = response.E("Content-Range", null);
                if (s == null) {
                    // the whole file is sent, write it from the start
                    info.realSize = 0L;
                    raf.seek(0L);
                }
            }
            if (info.fileSize == 0L) {
                info.fileSize = body.G();
            }
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf, 0, buf.length)) != -1) {
                raf.write(buf, 0, len);
                info.realSize += len;
                if (!em.a()) {
                    em.c(info);
                }
            }
            info.status = 2; //finish flag
        } catch (Exception e) {
            e.printStackTrace();
            info.status = 3;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                }
            }
            if (body != null) {
                body.close();
            }
            if (!em.a()) {
                em.c(info);
            }
        }
    }
}
