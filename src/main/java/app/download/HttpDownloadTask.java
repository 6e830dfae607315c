/*
 * Downloads a URL over HTTP into a file or a MediaStore entry, resuming from task.progress with a
 * Range header when a partial copy exists. execute() first loops over requests until it gets a
 * usable 200 or 206, handling redirects, 416 and size mismatches. It then names the file, opens
 * the output through createOutputStream() and copies the body in 4 KB chunks. The aborted flag is
 * checked after the request and after each write, so a requeued task stops early.
 */
package app.download;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.URLUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;

public class HttpDownloadTask extends DownloadTask {
    /**
     * Keyed by the part of the MIME type before the slash; "other" is the fallback for a type with
     * no entry.
     */
    public static final HashMap<String, StorageTarget> TARGETS = new HashMap<>();
    static {
        TARGETS.put("other", new StorageTarget(MediaStore.Files.getContentUri("external"), null));
        TARGETS.put("image", new StorageTarget(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null));
        TARGETS.put("audio", new StorageTarget(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null));
        TARGETS.put("video", new StorageTarget(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null));
    }

    public HttpDownloadTask(Context context, TaskInfo task, TaskListener listener) {
        super(context, task, listener);
    }

    @Override
    public boolean prepare() throws Exception {
        // already fully downloaded: report it as finished and skip the download
        if (task.status == TaskInfo.FINISHED && task.name != null && task.path != null && task.fileSize > 0 && task.fileSize == task.progress) {
            finishWith(TaskInfo.FINISHED, null);
            return false;
        }
        super.prepare();
        return true;
    }

    @Override
    public void execute() throws Exception {
        final OkHttpClient httpClient = getHttpClient();
        Request.Builder httpReqBuilder = new Request.Builder();
        httpReqBuilder.url(task.url);
        long reqLength = task.progress;
        // Range is sent only for a partial copy. For example, progress 1000 with fileSize 5000 (or
        // -1, unknown) asks for "bytes=1000-", while a progress of zero or equal to fileSize
        // restarts from byte 0.
        if (reqLength > 0 && (task.fileSize == -1 || reqLength < task.fileSize)) {
            String rangeRequest = "bytes=" + task.progress + "-";
            httpReqBuilder.header("Range", rangeRequest);
        } else {
            task.progress = 0;
        }
        Response httpResp = null;
        ResponseBody body = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        int responseCode = 0;
        // Counts rounds toward the retry limit; setting it to 3 is how a client or server error
        // stops the loop.
        int maxRetry = 0;
        // Runs at most three rounds counted by maxRetry; redirects, exceptions and unhandled
        // statuses add one each, and a 4xx or 5xx ends the loop at once.
        while (responseCode != 200 && maxRetry < 3) {
            try {
                if (httpResp != null) {
                    closeQuietly(httpResp);
                }
                httpResp = httpClient.newCall(httpReqBuilder.build()).execute();
                if (task.aborted) {
                    closeQuietly(httpResp);
                    return;
                }
                responseCode = httpResp.code();
                switch (responseCode) {
                    case 200:
                    case 206:
                        responseCode = 200;
                        // A known size that differs from this response's body length (plus the
                        // resume offset for a 206) means the partial data cannot be trusted; it
                        // restarts from zero by turning the result into a 416 so the loop asks
                        // again without Range.
                        if (task.fileSize > 0 && task.fileSize != httpResp.body().contentLength() + (httpResp.code() == 206 ? task.progress : 0)) {
                            // Reached when, for example, fileSize 5000 and progress 1000 meet a
                            // 206 whose length is 3000 (1000 + 3000 ≠ 5000); a length of 4000
                            // would be kept.
                            task.progress = 0;
                            task.fileSize = 0;
                            httpReqBuilder.removeHeader("Range");
                            // A 416 leaves maxRetry unchanged, so the next round repeats the
                            // request without Range at no cost to the retry limit.
                            responseCode = 416;
                        }
                        break;
                    case 301:
                    case 302:
                    case 303:
                    case 307:
                        maxRetry++;
                        // Without a Location header, the same URL is requested again in the next
                        // round.
                        String newUrl = httpResp.header("Location", null);
                        if (newUrl != null) {
                            httpReqBuilder.url(newUrl);
                        }
                        break;
                    case 416: {
                        httpReqBuilder.removeHeader("Range");
                        task.fileSize = task.progress = 0;
                        break;
                    }
                    default:
                        // For example, 404 gives 4 and 503 gives 5, and both end the loop; other
                        // codes such as 304 use up one round.
                        int codeType = responseCode / 100;
                        if (codeType == 4 || codeType == 5) {
                            maxRetry = 3;
                        } else {
                            maxRetry++;
                        }
                        break;
                }
            } catch (Exception e) {
                maxRetry++;
                listener.onFailure(task, e);
            }
        }
        if (task.aborted) {
            if (httpResp != null) {
                closeQuietly(httpResp);
            }
            finishWith(TaskInfo.ABORTED, null);
            return;
        } else if (responseCode != 200) {
            if (httpResp != null) {
                closeQuietly(httpResp);
            }
            finishWith(TaskInfo.FAILURE, new Exception("Http response code=" + responseCode));
            return;
        }

        try {
            if (task.mimeType == null) {
                task.mimeType = httpResp.header("Content-Type", null);
            }
            // A 200 sent back to a Range request has no Content-Range, so the body is the whole
            // file and writing starts again at byte 0.
            if (task.progress > 0) {
                if (httpResp.header("Content-Range", null) == null) {
                    task.progress = 0;
                }
            }
            if (task.name == null) {
                // The name is built from the URL, Content-Disposition and MIME type, and it is
                // needed before a MediaStore entry is created.
                task.name = URLUtil.guessFileName(task.url, httpResp.header("Content-Disposition", null), task.mimeType);
            }
            body = httpResp.body();
            // contentLength() is -1 when the length is unknown; that value is replaced by the byte
            // count once the copy ends.
            if (task.fileSize == 0) {
                task.fileSize = body.contentLength();
            }
            inputStream = body.byteStream();
            outputStream = createOutputStream();
            byte[] buffer = new byte[4096];
            int readSize;
            while (true) {
                readSize = inputStream.read(buffer, 0, buffer.length);
                if (readSize == -1) break;
                outputStream.write(buffer, 0, readSize);
                // Progress counts from the resume offset, so after the loop it equals the total
                // bytes in the output.
                updateProgress(task.progress + readSize);
                // Abort is checked after each chunk; the bytes written so far stay in the output.
                if (task.aborted) {
                    finishWith(TaskInfo.ABORTED, null);
                    return;
                }
            }
            if (task.fileSize == -1) {
                task.fileSize = task.progress;
            }
            finishWith(TaskInfo.FINISHED, null);
        } catch (Exception e) {
            finishWith(TaskInfo.FAILURE, e);
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
            closeQuietly(body);
        }
    }

    public FileOutputStream createOutputStream() throws Exception {
        FileOutputStream fileOutputStream = null;
        Uri outUri = null;
        if (task.path == null) {
            String storageType = "other";
            if (task.mimeType != null) {
                int tIdx = task.mimeType.indexOf('/');
                if (tIdx != -1) {
                    // For example, "image/png" selects "image", while "application/pdf" has no
                    // entry and falls back to "other".
                    storageType = task.mimeType.substring(0, tIdx);
                }
            }
            StorageTarget target = TARGETS.get(storageType);
            if (target == null) {
                target = TARGETS.get("other");
            }
            if (target != null && target.uri != null) {
                Uri stUri = target.uri;
                String relPath = target.relativePath;
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, task.name);
                if (Build.VERSION.SDK_INT >= 29 && relPath != null) {
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, relPath);
                }
                outUri = context.getContentResolver().insert(stUri, values);
                task.path = outUri.toString();
            } else {
                final String relPath = target != null ? target.relativePath : null;
                if (relPath != null) {
                    String outPath = relPath + "/" + task.name;
                    final int pi = outPath.lastIndexOf('.');
                    String prefix = null, sufix = null;
                    // Used only for a target without a URI; an existing name gets "(0)" before its
                    // extension, so "a.txt" becomes "a(0).txt".
                    while (new File(outPath).exists()) {
                        if (prefix == null) {
                            prefix = outPath.substring(0, pi);
                            sufix = outPath.substring(pi);
                        }
                        outPath = prefix + "(0)" + sufix;
                    }
                    task.path = outPath;
                }
            }
        }
        if (task.path != null && task.path.length() > 0) {
            if (isAbsolutePath(task.path)) {
                // Append mode keeps the existing bytes when resuming; progress 0 opens without
                // append, which truncates the file.
                fileOutputStream = new FileOutputStream(task.path, task.progress > 0);
            } else if (task.path.startsWith("content://")) {
                Uri uri = outUri != null ? outUri : Uri.parse(task.path);
                // A resumed entry opens in "rw" mode so its saved bytes stay, and writing starts
                // at task.progress because of the position set below.
                fileOutputStream = (FileOutputStream) context.getContentResolver().openOutputStream(uri, task.progress > 0 ? "rw" : "rwt");
            }
        }
        if (fileOutputStream == null) {
            throw new FileNotFoundException("file path is empty, setDownloadPath should be called");
        }
        FileChannel fileChannel = fileOutputStream.getChannel();
        // Cuts bytes written after the saved progress and moves to the resume offset, so the new
        // bytes go after the ones already saved (an append-mode stream writes at the end).
        if (task.progress != 0) {
            fileChannel.truncate(task.progress);
            fileChannel.position(task.progress);
        }
        if (task.fileSize > 0 && task.fileSize < fileChannel.size()) {
            fileChannel.truncate(task.fileSize);
        }
        return fileOutputStream;
    }
}
