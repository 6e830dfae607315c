/*
 * Queries for common document, spreadsheet, slide, e-book, web page and plain text files by name
 * suffix and returns ChatHelper.query's result.
 */
package app.file.select;

import com.brivanix.kuaibao.file.ui.FileSelectActivity;

import java.util.concurrent.Callable;

import core.chat.ChatHelper;

public class DocumentQueryTask implements Callable {

    public final FileSelectActivity activity;

    public DocumentQueryTask(FileSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object call() throws Exception {
        // Each pattern matches only its exact suffix: "%.doc" does not match report.docx, hence
        // separate entries for the x variants, and names ending in .htm match nothing here.
        String[] docExt = {
                "%.doc", "%.docx",
                "%.xls", "%.xlsx",
                "%.ppt",
                "%.wps",
                "%.pdf",
                "%.umd",
                "%.ebk",
                "%.chm",
                "%.html",
                "%.txt"
        };
        String where = FileSelectActivity.buildOrClause(activity, "_display_name LIKE ? ", docExt.length);
        return ChatHelper.query(activity, where, docExt);
    }
}
