/*
 * Downloads the APK described by an ApkInfo into its path, resuming from the bytes already on
 * disk, and reports progress through the Rx emitter. subscribe first loops over requests,
 * following redirects and resetting the resume state on a 416, until it gets a 200 or 206 or has
 * counted three failed attempts. It then streams the body into a RandomAccessFile at the resume
 * offset, adding to realSize and emitting after each chunk. The same ApkInfo object is changed and
 * emitted every time, with status 1 while running, 2 when the stream ends and 3 on failure.
 */
package app.upgrade;

import app.callback.SourceCallback;
import app.data.ApkInfo;

import io.reactivex.ObservableEmitter;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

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
    public void subscribe(ObservableEmitter<ApkInfo> em) throws Exception {
        // The observer in UpgradeManager saves the info to apk_info.json whenever it sees status
        // 1.
        info.status = 1;

        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url(info.url);
        // realSize is the count of bytes already written, so with 1048576 bytes on disk the
        // request asks for "bytes=1048576-" and only the rest is sent.
        if (info.realSize > 0L) {
            builder.header("Range", "bytes=" + info.realSize + "-");
        }

        // code holds the last status, with 206 turned into 200 so the loop ends on partial content
        // too; redirectCount counts redirects, failed executions and unexpected codes together,
        // allowing three before giving up.
        int code = 0;
        int redirectCount = 0;
        Response response = null;
        // follow redirects, requests that fail are sent again
        while (code != HttpURLConnection.HTTP_OK && redirectCount < 3) {
            Call call;
            try {
                call = okHttpClient.newCall(builder.build());
            } catch (Exception e) {
                continue;
            }
            try {
                // Closes the previous attempt's response so only the one kept after the loop stays
                // open.
                if (response != null) {
                    response.close();
                }
                response = call.execute();
            } catch (Exception e) {
                redirectCount++;
                continue;
            }
            try {
                // A disposed emitter means the download was cancelled, so it returns without
                // emitting anything.
                if (em.isDisposed()) {
                    response.close();
                    return;
                }
                code = response.code();
                switch (code) {
                    case 206:
                        // 206 means the server honoured the Range header and the body continues
                        // the local file.
                        code = HttpURLConnection.HTTP_OK;
                        break;
                    case 307:
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        redirectCount++;
                        String nextLocation = response.header("Location", null);
                        if (nextLocation != null) {
                            builder.url(nextLocation);
                            // A 307 updates only the builder, so a later resume starts again from
                            // the saved url.
                            if (code != 307) { //HTTP_TEMP_REDIRECT
                                info.url = nextLocation; //save url (only for non-temp redirect)
                            }
                        }
                        break;
                    case 416:
                        // delete local file if range out of max
                        builder.removeHeader("Range");
                        info.fileSize = 0L;
                        info.realSize = 0L;
                        if (info.path != null) {
                            File f = new File(info.path);
                            f.delete();
                        }
                        break;
                    default:
                        // Any other status, such as 404 or 500, counts as an attempt and the same
                        // request is sent again.
                        redirectCount++;
                        break;
                }
            } catch (Exception e) {
            }
        }// end of redirect

        if (em.isDisposed()) {
            if (response != null) {
                response.close();
            }
            return;
        }
        // After three counted attempts, status 3 is emitted once and the stream completes.
        if (code != HttpURLConnection.HTTP_OK) {
            if (response != null) {
                response.close();
            }
            info.status = 3;
            em.onNext(info);
            em.onComplete();
            return;
        }

        ResponseBody body = null;
        InputStream is = null;
        RandomAccessFile raf = null;
        try {
            // Mode "rw" keeps the existing bytes, and the seek makes new data land right after
            // them.
            raf = new RandomAccessFile(info.path, "rw");
            if (info.realSize > 0L) {
                raf.seek(info.realSize);
            }
            body = response.body();
            is = body.byteStream();

            if (info.realSize > 0L) {
                String s = response.header("Content-Range", null);
                // Without this reset, a whole file sent with 200 would be written after the
                // existing bytes.
                if (s == null) {
                    // the whole file is sent, write it from the start
                    info.realSize = 0L;
                    raf.seek(0L);
                }
            }
            // fileSize is only taken from the first response, so on a resume it keeps the full
            // length; OkHttp returns -1 when the length is unknown, which isDownloaded never
            // treats as complete.
            if (info.fileSize == 0L) {
                info.fileSize = body.contentLength();
            }
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf, 0, buf.length)) != -1) {
                raf.write(buf, 0, len);
                // Each chunk of up to 4096 bytes raises realSize and emits the info with status
                // still 1.
                info.realSize += len;
                if (!em.isDisposed()) {
                    em.onNext(info);
                }
            }
            info.status = 2; //finish flag
        } catch (Exception e) {
            e.printStackTrace();
            // realSize keeps the bytes written so far, so a later start resumes from there.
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
            // This final emission carries status 2 or 3.
            if (!em.isDisposed()) {
                em.onNext(info);
                em.onComplete();
            }
        }
    }
}
