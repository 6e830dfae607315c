/*
 * Queries for files whose display name ends in .apk and returns ChatHelper.query's result
 * unchanged.
 */
package app.file.select;

import com.brivanix.kuaibao.file.ui.FileSelectActivity;

import java.util.concurrent.Callable;

import core.chat.ChatHelper;

public class ApkQueryTask implements Callable {

    public final FileSelectActivity activity;

    public ApkQueryTask(FileSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object call() throws Exception {
        // The leading % in the bound argument matches any prefix, so only the suffix decides a
        // match.
        String where = "_display_name LIKE ? ";
        return ChatHelper.query(activity, where, new String[]{ "%.apk" });
    }

}
