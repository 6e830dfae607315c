/*
 * Reads every stored notice from the local notice table, oldest first, by parsing each row's JSON
 * data column into a Notice. As a Callable, it can run on a background executor and hand back the
 * list it built.
 */
package app.notice;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivanix.kuaibao.note.SNoticeActivity;

import app.notice.db.NoticeDbHelper;
import app.data.Notice;
import app.support.FileLogger;
import app.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class NoticeCallback implements Callable<List<Notice>> {
    /**
     * The activity argument is not kept, so loading does not depend on it.
     */
    public NoticeCallback(SNoticeActivity activity) {

    }

    @Override
    public List<Notice> call() throws Exception {
        List<Notice> notices = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = NoticeDbHelper.getInstance().getReadableDatabase();
            cursor = db.query("notice", new String[]{"data"},
                    null, null, null, null, "time ASC");
            while (cursor.moveToNext()) {
                Notice notice = JsonUtil.fromJson(cursor.getString(0), Notice.class);
                notices.add(notice);
            }
        } catch (Exception ex) {
            if (FileLogger.isEnabled()) {
                FileLogger.debugWithThrowable("SNoticeDao", "loadItemList", ex);
            }
        } finally {
            // The cursor is still null if opening the database or running the query threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        return notices;
    }
}
