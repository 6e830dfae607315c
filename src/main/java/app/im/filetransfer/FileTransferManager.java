/*
 * Drives file uploads for chat messages through the shared task engine and writes their state back
 * into the messages. The static initializer wires the engine once with the application context,
 * the task database singleton, the HTTP client, and an instance of this class as the engine's
 * listener. upload puts a message into activeTasks under its uid. Then, on an IO thread, it
 * fetches an upload token and either finishes at once from a returned url or enqueues a TaskInfo
 * whose memo holds the message uid. The engine callbacks find entries by that memo, put progress
 * or the result into the message extras, dispatch bus event 601 and save the message.
 */
package app.im.filetransfer;

import android.content.Context;
import android.text.TextUtils;

import com.brivanix.kuaibao.R;
import com.qiniu.android.utils.Etag;

import app.chat.db.MessageDao;
import app.chat.model.Message2;
import app.data.TokenResult;
import app.data.UserInfo;
import app.download.DownloadTask;
import app.download.ExternalLoader;
import app.download.QueueMigrator;
import app.download.TaskDatabase;
import app.download.TaskEngine;
import app.download.TaskInfo;
import app.download.TaskListener;
import app.event.BusEvent;
import app.event.EventBus;
import d.c.a.http.ApiClient;
import app.support.ActivityTracker;
import app.support.FileLogger;
import app.support.NetworkType;
import app.util.sys.AppUtils;

import java.io.IOException;
import java.util.HashMap;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.Subject;

public class FileTransferManager implements TaskListener {
    /**
     * Maps a message uid to its transfer in flight and is guarded by locking the map itself. While
     * an entry is present, upload ignores further calls for the same message.
     */
    public final static HashMap<String ,TaskEntry> activeTasks;

    static {
        // Runs once, when the class loads, so ActivityTracker must already hold the app context
        // before this class is first used.
        Context context = ActivityTracker.instance.appContext;
        TaskEngine engine = TaskEngine.INSTANCE;
        // one-time engine setup with the application context
        if (engine.context == null) {
            engine.context = context.getApplicationContext();
            new QueueMigrator(engine, context);
        }
        Context appContext = engine.context;
        // Double-checked creation, so only one TaskDatabase is built even if another thread
        // reaches this point at the same time.
        if (TaskDatabase.instance == null) {
            synchronized (TaskDatabase.class) {
                if (TaskDatabase.instance == null) {
                    TaskDatabase.instance = new TaskDatabase(appContext);
                }
            }
        }
        DownloadTask.httpClient = ApiClient.httpClient;
        // Engine callbacks go to a fresh instance; all the state they touch is static, so they
        // share activeTasks with the static methods.
        engine.listener = new FileTransferManager();
        engine.externalLoader = new ExternalLoader() {};

        activeTasks = new HashMap<>();
    }

    public static class TaskEntry {
        public Message2 message;
        public TaskInfo task;
    }

    /**
     * Returns quietly if the message is already in flight, and only shows a network error toast
     * when offline. The message gets status 2 and is registered before the async work, so a repeat
     * call during the token request is ignored.
     */
    public static void upload(final Message2 message, final boolean isExternal) {
        synchronized (activeTasks) {
            if (activeTasks.containsKey(message.uid)) {
                return;
            }
        }
        if (!NetworkType.isConnected()) {
            AppUtils.showToast(R.string.network_error);
            return;
        }
        final TaskEntry entry = new TaskEntry();
        entry.message = message;
        message.status = 2;
        synchronized (activeTasks) {
            activeTasks.put(message.uid, entry);
        }
        // Hashing and the token request block on file and network I/O, so they run on the RxJava
        // IO scheduler, not the caller's thread.
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                TokenResult token = null;
                String etag = null;
                try {
                    // The file's etag and size go to the token request, and the same etag later
                    // becomes the task hash.
                    etag = Etag.file(entry.message.getString("path", ""));
                    token = ApiClient.api.getFileToken(message.getLong("size"), etag).execute().body();
                } catch (IOException e) {
                    if (FileLogger.isEnabled()) {
                        FileLogger.error("MessageProcessor", "get file token", e);
                    }
                }
                if (token == null) {
                    updateStatus(message, 4);
                    return;
                }
                // A result with no token means nothing is uploaded. A non-empty url marks the
                // message done at progress 100 with status 3, and an empty one fails it with
                // status 4.
                if (token.token == null) {
                    if (TextUtils.isEmpty(token.url)) {
                        updateStatus(message, 4);
                    } else {
                        message.extra.put("url", token.url);
                        message.extra.put("expired", token.expire);
                        message.extra.put("progress", 100);
                        updateStatus(message, 3);
                    }
                    return;
                }
                // A stored ftask uid lets a retry reuse the earlier task record. A value of 0 or a
                // missing record builds a new upload task from the message fields.
                long taskId = message.getLong("ftask");
                TaskDatabase db = TaskDatabase.instance;
                if (taskId != 0) {
                    entry.task = db.findByUid(taskId);
                }
                if (entry.task == null) {
                    entry.task = new TaskInfo();
                    entry.task.type = TaskInfo.TYPE_FILE_UPLOAD;
                    entry.task.fileSize = message.getLong("size");
                    entry.task.name = message.getString("name", "");
                    entry.task.mimeType = message.getString("mime", "");
                    entry.task.path = message.getString("path", "");
                }
                // Token, hash and memo are refreshed even on a reused task; memo is the key the
                // listener callbacks use to find this entry.
                entry.message.extra.put("expired", token.expire);
                entry.task.ukey = token.token;
                entry.task.hash = etag;
                entry.task.memo = message.uid;
                // Network 2 is set only for external uploads; otherwise a new task keeps its
                // default and a reused one keeps its stored value.
                if (isExternal) {
                    entry.task.network = 2;
                }
                TaskEngine.INSTANCE.enqueue(entry.task);
            }
        });
    }

    /**
     * Removes the entry first, so a later upload call for the message can start again, then sets
     * the status and dispatches event 601.
     */
    public static void updateStatus(Message2 message, int status) {
        synchronized (activeTasks) {
            activeTasks.remove(message.uid);
        }
        message.status = status;
        EventBus bus = EventBus.instance;
        bus.dispatch(new BusEvent(601, message));
        // Status 3 also raises event 2000; the flag is 0 for user sessions ('u' prefix) and 1
        // otherwise, followed by the session id (IMManager strips its prefix).
        if (status == 3) {
            bus.dispatch(new BusEvent(
                    2000, message.sid.charAt(0) != 'u' ? 1 : 0, message, message.sid));
        }
    }

    /**
     * Ignores tasks not in activeTasks. Otherwise it stores the task uid under ftask, so a retry
     * can reload the record, then publishes and saves the message.
     */
    @Override
    public void onSuccess(TaskInfo task) {
        TaskEntry entry;
        synchronized (activeTasks) {
            entry = activeTasks.get(task.memo);
        }
        if (entry != null) {
            entry.message.extra.put("ftask", task.uid);
            // Progress is a 0–100 percent, e.g. 512 of 2048 bytes gives 25. A fileSize of 0 gives
            // 0.
            entry.message.extra.put("progress",
                    task.fileSize > 0 ? (int) (task.progress * 100 / task.fileSize) : 0);
            EventBus.instance.dispatch(new BusEvent(601, entry.message));
            MessageDao.addItem(entry.message);
            if (FileLogger.isEnabled()) {
                FileLogger.debug("IMFileTransfer", "onTaskProgress file name=" + task.name +
                        "; size=" + task.fileSize + "; progress=" + task.progress);
            }
        }
    }

    /**
     * Only logs; no message state is changed here.
     */
    @Override
    public void onFailure(TaskInfo task, Throwable ex) {
        if (FileLogger.isEnabled()) {
            FileLogger.error("MessageProcessor", "onTaskError url=" + task.url, ex);
        }
    }

    /**
     * task.status picks the outcome. FINISHED stores the local path for downloads or the url
     * otherwise, sets progress to 100, and gives status 3 when the sender is the current user,
     * else 0. FAILURE gives 4, and any other status sets the message back to 2 with no bus event.
     */
    @Override
    public void onStop(TaskInfo task) {
        TaskEntry entry;
        synchronized (activeTasks) {
            entry = activeTasks.get(task.memo);
        }
        if (entry != null) {
            if (task.status == TaskInfo.FINISHED) {
                if (task.type == TaskInfo.TYPE_HTTP_DOWNLOAD) {
                    entry.message.extra.put("path", entry.task.path);
                } else {
                    entry.message.extra.put("url", entry.task.url);
                }
                entry.message.extra.put("progress", 100);
                updateStatus(entry.message,
                        entry.message.user.equals(UserInfo.currentUid) ? 3 : 0);
            } else if (task.status == TaskInfo.FAILURE) {
                updateStatus(entry.message, 4);
            } else {
                entry.message.status = 2;
            }
            // Needed because the non-final branch does not pass through updateStatus, which is the
            // other place that removes the entry.
            synchronized (activeTasks) {
                activeTasks.remove(task.memo);
            }
            // Saved in every branch, including the non-final one, so the stored message matches
            // the state set above.
            MessageDao.addItem(entry.message);
            if (FileLogger.isEnabled()) {
                FileLogger.debug("IMFileTransfer", "onTaskFinished file name=" + task.name +
                        "; status=" + task.status);
            }
        }
    }
}
