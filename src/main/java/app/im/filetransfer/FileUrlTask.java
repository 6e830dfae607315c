/*
 * Runnable that queues an HTTP download of a message's url on the shared task engine, reusing the
 * task record saved under the message's ftask uid when there is one.
 */
package app.im.filetransfer;

import app.chat.model.Message2;
import app.download.TaskDatabase;
import app.download.TaskEngine;
import app.download.TaskInfo;

public final class FileUrlTask implements Runnable {
    public final Message2 message;
    public final FileTransferManager.TaskEntry entry;

    public FileUrlTask(Message2 message, FileTransferManager.TaskEntry entry) {
        this.message = message;
        this.entry = entry;
    }

    @Override
    public void run() {
        // A value of 0 or an unknown uid leads to a new download task built from the message's
        // url, size, name and mime, with network 2.
        long taskId = message.getLong("ftask");
        TaskDatabase db = TaskDatabase.instance;
        if (taskId != 0) {
            entry.task = db.findByUid(taskId);
        }
        if (entry.task == null) {
            entry.task = new TaskInfo(message.getString("url", ""));
            entry.task.type = TaskInfo.TYPE_HTTP_DOWNLOAD;
            entry.task.fileSize = message.getLong("size");
            entry.task.name = message.getString("name", "");
            entry.task.mimeType = message.getString("mime", "");
            entry.task.network = 2;
        }
        // Memo is set on both paths so FileTransferManager's callbacks can match the task to its
        // entry.
        entry.task.memo = message.uid;
        TaskEngine.INSTANCE.enqueue(entry.task);
    }
}
