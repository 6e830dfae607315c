/*
 * Queries for archive files by name suffix and returns whatever ChatHelper.query yields.
 */
package app.file.select;

import com.brivanix.kuaibao.file.ui.FileSelectActivity;

import java.util.concurrent.Callable;

import core.chat.ChatHelper;

public class ArchiveQueryTask implements Callable {

    public final FileSelectActivity activity;

    public ArchiveQueryTask(FileSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object call() throws Exception {
        String[] archiveExt = {
                "%.zip",
                "%.tar",
                "%.rar",
                "%.iso",
                "%.7z",
        };
        // The array length goes to buildOrClause with the single LIKE test, and the same array is
        // then bound as the arguments, so clause and arguments stay tied to one list of suffixes.
        String where = FileSelectActivity.buildOrClause(activity, "_display_name LIKE ? ", archiveExt.length);
        return ChatHelper.query(activity, where, archiveExt);
    }

}
