/*
 * Read state of the stored system notices (notice table of app.notice.db.NoticeDbHelper).
 */
package app.core.common.notice;

import android.database.Cursor;

import app.notice.db.NoticeDbHelper;
import app.support.ActivityTracker;
import app.util.sys.AppUtils;

public class NoticeHelper {

    /** Marks every stored notice read: the newest stored time becomes pref snotice_read_time. */
    public static void markAllRead() {
        Cursor cursor = NoticeDbHelper.getInstance().getReadableDatabase()
                .rawQuery("SELECT MAX(time) FROM notice", null);
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                AppUtils.putLong(ActivityTracker.instance.appContext, "pref_app", "snotice_read_time", cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
    }
}
