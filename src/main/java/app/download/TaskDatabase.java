/*
 * Persists TaskInfo records in one SQLite table, task_info, keyed by uid. queryTasks() reads rows
 * for a selection into new TaskInfo objects, and findByUid() is a one-row lookup built on it.
 * TaskEngine.saveTask() writes rows through the shared instance field.
 */
package app.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class TaskDatabase extends SQLiteOpenHelper {
    public static volatile TaskDatabase instance;

    public TaskDatabase(Context context) {
        // Uses the application context, so the helper never holds the caller's context.
        super(context.getApplicationContext(), "net_task.db", null, 1);
    }

    public TaskInfo findByUid(long uid) {
        List<TaskInfo> tasks = queryTasks("uid=?", new String[]{String.valueOf(uid)});
        // Returns null when no row matches.
        return tasks.size() > 0 ? tasks.get(0) : null;
    }

    public List<TaskInfo> queryTasks(String selection, String[] selectionArgs) {
        // Any query error is printed and the rows read so far are returned, so callers get a
        // possibly empty list rather than an exception.
        List<TaskInfo> tasks = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            // Results are sorted newest updated
            // first.
            cursor = db.query("task_info", new String[]{"uid", "url", "name", "path", "mime", "hash", "memo", "ukey", "size", "mark", "time", "created", "updated", "expired", "status", "network", "type"}, selection, selectionArgs, null, null, "updated DESC");
            TaskInfo task;
            while (cursor.moveToNext()) {
                // Indexes follow the projection order above; column "mark" holds progress and
                // "size" holds fileSize.
                task = new TaskInfo(cursor.getString(1));
                task.uid = cursor.getLong(0);
                task.name = cursor.getString(2);
                task.path = cursor.getString(3);
                task.mimeType = cursor.getString(4);
                task.hash = cursor.getString(5);
                task.memo = cursor.getString(6);
                task.ukey = cursor.getString(7);
                task.fileSize = cursor.getLong(8);
                task.progress = cursor.getLong(9);
                task.time = cursor.getLong(10);
                task.created = cursor.getLong(11);
                task.updated = cursor.getLong(12);
                task.expired = cursor.getLong(13);
                task.status = cursor.getInt(14);
                task.network = cursor.getInt(15);
                task.type = cursor.getInt(16);
                tasks.add(task);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tasks;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column set must stay matched to the projection in queryTasks and to the values
        // written by saveTask.
        String sql = "CREATE TABLE task_info(uid INTEGER PRIMARY KEY, url TEXT, name TEXT, path TEXT, mime TEXT, hash TEXT, memo TEXT, ukey TEXT, size INTEGER, mark INTEGER, time INTEGER, created INTEGER, updated INTEGER, expired INTEGER, status INTEGER, network INTEGER, type INTEGER )";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
