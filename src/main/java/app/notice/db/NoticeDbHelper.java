/*
 * Opens a local SQLite database named "comm" at schema version 1, holding one notice table keyed
 * by uid with a time and a text payload per row. One shared helper is created lazily from the
 * application context kept by ActivityTracker.
 */
package app.notice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.support.ActivityTracker;

public class NoticeDbHelper extends SQLiteOpenHelper {
    public static volatile NoticeDbHelper instance;

    public NoticeDbHelper(Context context) {
        super(context, "comm", null, 1);
    }

    public static NoticeDbHelper getInstance() {
        // Double-checked lazy creation. The field is public and volatile, so it can also be
        // assigned from outside this method.
        if (instance == null) {
            synchronized (NoticeDbHelper.class) {
                if (instance == null) {
                    Context context = ActivityTracker.instance.appContext;
                    instance = new NoticeDbHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS notice (uid INTEGER PRIMARY KEY NOT NULL, time INTEGER, data TEXT)";
        // SQLiteOpenHelper runs onCreate only when the database file is first created; IF NOT
        // EXISTS keeps the statement harmless if the table is already there.
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
