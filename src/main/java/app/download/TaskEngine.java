/*
 * Schedules download and upload tasks and records their state. enqueue() puts a TaskInfo on
 * pendingTasks. startPending() then moves it into httpTasks (up to poolSize at once) or
 * externalTasks (up to two), wraps it in the matching DownloadTask and runs it on the shared
 * executor. The engine is the listener of every task it starts: onSuccess persists progress,
 * onStop removes the task from its running map and retries or reports it, and requeueAll pulls
 * tasks back when the network changes. The pending list and both maps are changed under this
 * object's monitor.
 */
package app.download;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.im.filetransfer.UploadTask;
import app.network.NetworkState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Task engine
 */
public class TaskEngine implements TaskListener {
    public static final int TYPE_HTTP_DOWNLOAD = 0;
    public static final int TYPE_FILE_UPLOAD = 1;

    /**
     * For example, 4 cores give 8 parallel downloads.
     */
    public static final int MAX_THREADS = Runtime.getRuntime().availableProcessors() * 2;

    @SuppressLint("StaticFieldLeak")
    public static final TaskEngine INSTANCE = new TaskEngine();

    public Context context;
    /**
     * Read when the executor is built, because field initializers run in declaration order. Later
     * changes only alter how many downloads startPending allows, not the thread count.
     */
    public int poolSize = MAX_THREADS;

    public final Map<TaskInfo, DownloadTask> httpTasks = new HashMap();
    public final Map<TaskInfo, DownloadTask> externalTasks = new HashMap();
    public final ArrayList<TaskInfo> pendingTasks = new ArrayList();
    /**
     * Has room for poolSize downloads plus the two external tasks; idle threads time out, and a
     * submit that finds no free thread waits in the queue.
     */
    public final Executor executor = newExecutor(poolSize + 2);

    private static Executor newExecutor(int threads) {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public ExternalLoader externalLoader;
    public TaskListener listener;

    @Override
    public void onSuccess(TaskInfo task) {
        saveTask(task);
        if (listener != null) {
            listener.onSuccess(task);
        }
    }

    @Override
    public void onFailure(TaskInfo task, Throwable error) {
        if (listener != null) {
            listener.onFailure(task, error);
        }
    }

    @Override
    public void onStop(TaskInfo task) {
        saveTask(task);
        synchronized (this) {
            // Removal happens before the retry decision, so the map slot is free when dispatch
            // runs.
            Map<TaskInfo, DownloadTask> queue = task.type == TYPE_HTTP_DOWNLOAD ? httpTasks : externalTasks;
            queue.remove(task);
            boolean online = NetworkState.networkType != NetworkState.STATE_DISCONNECTED;
            if (online) {
                // retryCount goes 0→1 and then 1→2 with a requeue each time, and 2→3 ends it, so a
                // task runs at most three times; the count is not stored in the database.
                if (task.status != TaskInfo.FINISHED && !task.aborted && ++task.retryCount < 3) {
                    pendingTasks.add(task);
                    dispatch(task.type);
                } else if (listener != null) {
                    listener.onStop(task);
                }
            } else {
                // While offline, a stopped task is always reported and never put back on
                // pendingTasks.
                if (listener != null) {
                    listener.onStop(task);
                }
                dispatch(task.type);
            }
        }
    }

    public synchronized void enqueue(TaskInfo task) {
        if (context == null) {
            Log.w("NetLoadEngine", "init method with context is not called");
            return;
        }
        Map<TaskInfo, DownloadTask> queue = task.type == TYPE_HTTP_DOWNLOAD ? httpTasks : externalTasks;
        // Only the running map is checked, so a task already waiting in pendingTasks can be added
        // again.
        if (!queue.containsKey(task)) {
            pendingTasks.add(task);
            dispatch(task.type);
        }
    }

    public void dispatch(int queueType) {
        switch (queueType) {
            case TYPE_HTTP_DOWNLOAD:
                startPending(queueType, httpTasks, poolSize);
                break;
            default:
                startPending(queueType, externalTasks, 2);
                break;
        }
    }

    public synchronized void startPending(int queueType, Map<TaskInfo, DownloadTask> tasks, int maxThreads) {
        // Offline, nothing starts and pending tasks stay listed until a later dispatch.
        if (NetworkState.networkType == NetworkState.STATE_DISCONNECTED) {
            return;
        }
        // Free slots: for example, maxThreads 8 with 6 running allows 2 starts in this pass.
        int qSize = maxThreads - tasks.size();
        if (qSize > 0) {
            int size = pendingTasks.size();
            TaskInfo task;
            DownloadTask downloadTask;
            for (int i = 0; i < size && qSize > 0; i++) {
                task = pendingTasks.get(i);
                if (task.type == queueType) {
                    // tasks not allowed on the current network leave the queue unstarted
                    if (NetworkState.networkType == NetworkState.STATE_DISCONNECTED || task.network < NetworkState.networkType) {
                        // size-- and i-- keep the scan on the element that remove() shifts into
                        // slot i.
                        size--;
                        pendingTasks.remove(i);
                        i--;
                        continue;
                    }
                    // a task that requeueAll took back starts again
                    task.aborted = false;
                    // Uploads use UploadTask only when an externalLoader is set; otherwise the
                    // type decides between HttpDownloadTask and LocalFileFetcher.
                    if (externalLoader != null && task.type == TaskInfo.TYPE_FILE_UPLOAD) {
                        downloadTask = new UploadTask(context, task, this);
                    } else {
                        downloadTask = task.type == TaskInfo.TYPE_HTTP_DOWNLOAD
                                ? new HttpDownloadTask(context, task, this)
                                : new LocalFileFetcher(context, task, this);
                    }
                    // The task enters the running map in this same synchronized pass, so onStop
                    // cannot try to remove it before it is there.
                    executor.execute(downloadTask);
                    size--;
                    pendingTasks.remove(i);
                    i--;
                    tasks.put(task, downloadTask);
                    qSize--;
                }
            }
        }
    }

    public synchronized void requeueAll(Map<TaskInfo, DownloadTask> tasks) {
        Iterator<TaskInfo> it = tasks.keySet().iterator();
        TaskInfo task;
        while (it.hasNext()) {
            task = it.next();
            // A running task is taken back when offline or when its network value is below the
            // current type. Setting aborted makes it stop at its next check, and startPending
            // clears the flag when it restarts.
            if (NetworkState.networkType == NetworkState.STATE_DISCONNECTED || task.network < NetworkState.networkType) {
                task.aborted = true;
                pendingTasks.add(task);
                it.remove();
            }
        }
    }

    public void saveTask(TaskInfo task) {
        // Tasks without a path are never written, for example a download whose output has not been
        // opened yet.
        if (task.path != null) {
            task.updated = System.currentTimeMillis();
            TaskDatabase db = TaskDatabase.instance;
            if (db != null) {
                ContentValues values = new ContentValues();
                values.put("url", task.url);
                values.put("name", task.name);
                values.put("path", task.path);
                values.put("mime", task.mimeType);
                values.put("hash", task.hash);
                values.put("memo", task.memo);
                values.put("ukey", task.ukey);
                values.put("size", task.fileSize);
                values.put("mark", task.progress);
                values.put("time", task.time);
                values.put("created", task.created);
                values.put("updated", task.updated);
                values.put("expired", task.expired);
                values.put("status", task.status);
                values.put("network", task.network);
                values.put("type", task.type);

                SQLiteDatabase database = db.getWritableDatabase();
                // Updates by uid first. A uid of 0, or an update that matches no row, inserts
                // instead, resetting created to now and storing the new row id as uid.
                if (task.uid == 0 || database.update("task_info", values, "uid=?", new String[]{Long.toString(task.uid)}) == 0) {
                    values.put("created", task.created = System.currentTimeMillis());
                    task.uid = database.insert("task_info", null, values);
                }
            }
        }
    }
}
