/*
 * Mutable record of one transfer, shared by the engine, the running task and the database row.
 * Status and type are plain int constants, and equality is by uid alone.
 */
package app.download;

import java.io.Serializable;

public class TaskInfo implements Serializable {
    public static final int TYPE_HTTP_DOWNLOAD = 0;
    public static final int TYPE_FILE_UPLOAD = 1;

    public static final int PENDING = 0;
    public static final int STARTED = 1;
    public static final int FINISHED = 2;
    public static final int FAILURE = 3;
    public static final int ABORTED = 4;

    public static final int WIFI = 1;

    public String url;
    public String path;
    public String name;
    public String mimeType;

    public long uid;
    public long created;
    public long updated;
    public long time;
    public long expired;

    /**
     * 0 means not yet known and is filled from the response; -1 means the server sent no length.
     */
    public long fileSize;
    public long progress;

    public int status = PENDING;
    public int network = WIFI;
    public int type;
    /**
     * Volatile so the task thread sees a requeue flag set by the engine on another thread.
     */
    public volatile boolean aborted;
    /**
     * Kept only in memory; it is not a database column.
     */
    public int retryCount;

    public String hash;
    public String memo;
    public String ukey;

    public TaskInfo() {
    }

    public TaskInfo(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object obj) {
        // Two unsaved tasks both have uid 0 and therefore compare equal.
        return this == obj || (obj instanceof TaskInfo && uid == ((TaskInfo) obj).uid);
    }

    @Override
    public String toString() {
        return new StringBuilder("NetTaskInfo{url=").append(url)
                .append(", path=").append(path)
                .append(", name=").append(name)
                .append(", mime=").append(mimeType)
                .append(", uid=").append(uid)
                .append(", created=").append(created)
                .append(", updated=").append(updated)
                .append(", fileSize=").append(fileSize)
                .append(", progress=").append(progress)
                .append(", status=").append(status)
                .append(", network=").append(network)
                .append(", type=").append(type)
                .append(", headers=").append((Object) null)
                .append(", aborted=").append(aborted)
                .append('}').toString();
    }
}
