/*
 * Uploads a local file or content URI to task.url as the body of one POST request, and can resume
 * a partial upload. prepare checks that the source exists, fills in the name and MIME type when
 * they are missing, and stops early for a task that already finished. execute opens the stream
 * through openStream, which fixes fileSize and seeks to task.progress, and only then builds the
 * request. The body streams the file in 4096-byte chunks, reports progress per chunk and cancels
 * the call once task.aborted turns true. The HTTP outcome ends the task through finishWith, and
 * the response and stream are closed after the call.
 */
package app.download;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

//uploads a local file to the target url
public class LocalFileFetcher extends DownloadTask {

    public LocalFileFetcher(Context context, TaskInfo info, TaskListener listener) {
        super(context, info, listener);
    }

    @Override
    public void execute() throws Exception {
        OkHttpClient client = getHttpClient();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(task.url);
        // The stream is opened first because openStream fills in an unknown fileSize and seeks to
        // progress, and the resume check below reads both values.
        InputStream fis = openStream();

        //断点续传
        if (task.progress > 0 && task.progress < task.fileSize) {
            // Only a partial upload is resumed: with fileSize 1000 and progress 400, the header
            // names byte 400 onward and the stream already sits at byte 400, so the body sends the
            // remaining 600 bytes.
            requestBuilder.header("Content-Range", new StringBuilder().append("bytes=")
                    .append(task.progress).append("-").append(task.fileSize)
                    .append("/").append(task.fileSize).toString());
        } else {
            // Any other progress, such as a value equal to fileSize, restarts the upload, so the
            // stream that openStream moved to progress is rewound to byte 0.
            if (task.progress != 0) {
                ((FileInputStream) fis).getChannel().position(0);
            }
            task.progress = 0; //restart from the beginning
        }

        final byte[] buff = new byte[4096];
        // This one-slot holder lets the body, which is built before the call exists, cancel that
        // call; the slot is filled before execute, so writeTo sees it.
        final Call[] calls = new Call[1];

        requestBuilder.post(new RequestBody() {
            // Bytes still to send, taken once when the body is built. The resume branch above has
            // already settled progress and the stream position, so it matches the data sent.
            private final long length = task.fileSize - task.progress;

            @Override
            public long contentLength() throws IOException {
                return length;
            }

            @Override
            public MediaType contentType() {
                if (task.mimeType != null) {
                    return MediaType.parse(task.mimeType);
                }
                return null;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                while (true) {
                    // The abort flag is checked before each chunk, so an abort stops the upload
                    // within one 4096-byte read.
                    if (task.aborted) {
                        calls[0].cancel();
                        return;
                    }
                    int n = fis.read(buff);
                    if (n == -1) {
                        return;
                    }
                    sink.write(buff, 0, n);
                    // Progress grows by the bytes actually read, which can be fewer than 4096 on
                    // the last chunk.
                    updateProgress(task.progress + n);
                }
            }
        });

        Response response = null;
        try {
            Call call = calls[0] = client.newCall(requestBuilder.build());
            response = call.execute();
            // Any 2xx status counts as finished; any other status fails with its code in the
            // message, so 413 gives "Http response code=413".
            if (response.isSuccessful()) {
                finishWith(TaskInfo.FINISHED, null);
            } else {
                finishWith(TaskInfo.FAILURE, new Exception("Http response code=" + response.code()));
            }
        } catch (Exception e) {
            finishWith(TaskInfo.FAILURE, e);
        } finally {
            closeQuietly(response);
            closeQuietly(fis);
        }
    }

    @Override
    public boolean prepare() throws Exception {
        boolean exists = false;
        if (task.path != null && task.path.length() > 0) {
            if (isAbsolutePath(task.path)) {
                File file = new File(task.path);
                if (exists = file.exists()) {
                    // The name defaults to the text after the last '/', so /sdcard/docs/report.pdf
                    // gives report.pdf.
                    if (task.name == null) {
                        int index = task.path.lastIndexOf('/');
                        task.name = task.path.substring(index + 1);
                    }
                    if (task.mimeType == null) {
                        String path = task.path;
                        String mimeType = "";
                        if (path != null) {
                            // The extension is the text after the last dot, so report.pdf gives
                            // pdf; a path with no dot passes an empty extension to the lookup.
                            int p = path.lastIndexOf('.');
                            if (p != -1)
                                mimeType = path.substring(p + 1);
                        }
                        task.mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mimeType);
                    }
                }
            } else if (task.path.startsWith("content://")) {
                Uri uri = Uri.parse(task.path);
                // A null cursor leaves exists false, so a provider that cannot be queried is
                // treated as a missing file.
                Cursor query = context.getContentResolver().query(uri, null, null, null, null);
                if (query != null) {
                    try {
                        // if moveToFirst return true that file is found
                        exists = query.moveToFirst();
                        if (exists && task.mimeType == null) { //the mime type is unknown
                            int mimeTypeIndex = query.getColumnIndex("mime_type");
                            if (mimeTypeIndex != -1) {
                                task.mimeType = query.getString(mimeTypeIndex);
                            }
                        }
                    } finally {
                        query.close();
                    }
                }
            }
        }
        if (!exists) {
            throw new FileNotFoundException("file path is empty or does not exist");
        }

        validateUrl();
        // A task that already finished with every byte sent is closed out again without
        // re-uploading, and prepare returns false to say no upload is needed.
        if (task.status == TaskInfo.FINISHED) {
            if (task.fileSize > 0 && task.progress == task.fileSize) { //already received
                finishWith(TaskInfo.FINISHED, null);
                return false;
            }
        }
        super.prepare();
        return true;
    }

    public FileInputStream openStream() throws IOException {
        FileInputStream fis = null;
        if (task.path != null && task.path.length() > 0) {
            if (isAbsolutePath(task.path)) {
                fis = new FileInputStream(task.path);
            } else if (task.path.startsWith("content://")) {
                fis = (FileInputStream) context.getContentResolver().openInputStream(Uri.parse(task.path));
            }
        }
        if (fis != null) {
            FileChannel fc = fis.getChannel();
            // A known fileSize is kept; only zero or a negative value is replaced by the channel
            // size.
            if (task.fileSize <= 0) {
                task.fileSize = fc.size();
            }
            if (task.progress != 0) {
                fc.position(task.progress);
            }
        } else {
            throw new FileNotFoundException("both file path and uri is empty");
        }
        return fis;
    }

    public void validateUrl() throws Exception {
        if (task.url == null || task.url.isEmpty()) {
            throw new IllegalArgumentException("the target url is not configured");
        }
    }
}
