/*
 * Base for a runnable network task: run() calls prepare(), then the subclass's execute(), and
 * turns any thrown exception into a FAILURE stop. Progress and status changes are written into the
 * shared TaskInfo and announced through the TaskListener. onSuccess carries updates, and onStop
 * and onFailure mark the end. Subclasses share a lazily built, process-wide OkHttpClient and small
 * stream and path helpers.
 */
package app.download;

import android.content.Context;
import android.net.Uri;

import okhttp3.OkHttpClient;

import java.io.Closeable;
import java.io.IOException;

public abstract class DownloadTask implements Runnable {
    /**
     * Created on the first getHttpClient() call and reused by every task after that.
     */
    public static OkHttpClient httpClient;

    public final Context context;
    public final TaskInfo task;
    public final TaskListener listener;

    public DownloadTask(Context context, TaskInfo task, TaskListener listener) {
        this.context = context;
        this.task = task;
        this.listener = listener;
    }

    /**
     * Each call reports the new byte count through onSuccess, so the listener sees every chunk.
     */
    public void updateProgress(long progress) {
        this.task.progress = progress;
        listener.onSuccess(task);
    }

    /**
     * Returning false makes run() skip execute(). created is stamped only on the first start, so a
     * resumed task keeps its original creation time.
     */
    public boolean prepare() throws Exception {
        task.updated = System.currentTimeMillis();
        if (task.created == 0) {
            task.created = task.updated;
        }
        task.status = TaskInfo.STARTED;
        listener.onSuccess(task);
        return true;
    }

    /**
     * An aborted task returns before any change or callback. Otherwise onStop is sent before
     * onFailure, and onFailure follows only when an error is given.
     */
    public void finishWith(int status, Throwable error) {
        if (task.aborted) {
            return;
        }
        this.task.status = status;
        listener.onStop(task);
        if (error != null) {
            listener.onFailure(task, error);
        }
    }

    @Override
    public void run() {
        try {
            if (prepare()) {
                execute();
            }
        } catch (Exception e) {
            finishWith(TaskInfo.FAILURE, e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return (this == obj) || (obj instanceof DownloadTask && this.task.equals(((DownloadTask) obj).task));
    }

    public abstract void execute() throws Exception;

    public static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (DownloadTask.class) {
                if (httpClient == null) {
                    httpClient = new OkHttpClient.Builder().build();
                }
            }
        }
        return httpClient;
    }

    public static boolean isAbsolutePath(String path) {
        return path.length() > 0 && path.charAt(0) == '/';
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static class StorageTarget {
        public final Uri uri;
        public final String relativePath;

        public StorageTarget(Uri uri, String path) {
            this.uri = uri;
            // the given path is not kept
            this.relativePath = null;
        }
    }
}
