/*
 * Queries for files of at least 50 MiB and returns ChatHelper.query's result.
 */
package app.file.select;

import com.brivanix.kuaibao.file.ui.FileSelectActivity;

import java.util.concurrent.Callable;

import core.chat.ChatHelper;

public class LargeFileQueryTask implements Callable {

    public final FileSelectActivity activity;

    public LargeFileQueryTask(FileSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object call() throws Exception {
        int threshold = 50 * 1024 * 1024; // 50M
        // The threshold is 52428800 bytes, written into the clause directly, so no selection
        // arguments are needed.
        String where = "_size >= " + threshold;
        return ChatHelper.query(activity, where, null);
    }

}
