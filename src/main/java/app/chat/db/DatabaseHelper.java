/*
 * Opens one SQLite database per user, named from the user id, and hands it out through a shared
 * instance that getInstance replaces when UserInfo.currentUid no longer matches the stored id.
 * onCreate builds every table of schema version 7 for a new file, and onUpgrade falls through its
 * cases to add the tables that later versions brought. Callers get the helper from getInstance and
 * then ask it for a readable or writable handle, which is when SQLiteOpenHelper runs onCreate or
 * onUpgrade.
 */
package app.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.data.UserInfo;
import app.support.ActivityTracker;
import util.text.IntentUtils;

public class DatabaseHelper extends SQLiteOpenHelper {

    // Current class instance
    public static volatile DatabaseHelper instance;

    // User id, database will be specific to each user
    public final String userId;

    // Constructor
    public DatabaseHelper(Context context, String userId) {
        // Version 7 is compared with the version stored in the file: a missing file leads to
        // onCreate, a lower stored version to onUpgrade with that old value. Raising it needs a
        // new case in onUpgrade and the same table in onCreate.
        super(context, IntentUtils.prefixed("u", userId), null, 7);
        this.userId = userId;
    }

    // Get singleton instance of this, reopened when the user changes
    public static synchronized DatabaseHelper getInstance() {
        // When the logged-in user changes, the old user's database is closed so the next user does
        // not see it. This check happens under the class lock.
        if (instance != null && !UserInfo.currentUid.equals(instance.userId)) {
            // currentUid must be non-null whenever an instance exists, because equals is called on
            // it; clearing the field after close makes the block below build a helper for the new
            // user.
            instance.close();
            instance = null;
        }

        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                // Double-checked creation. The field is volatile, so other readers see a fully
                // built instance.
                if (instance == null) {
                    // The helper takes the user id read at this moment, so the database name
                    // follows whoever is logged in at the first call after a change.
                    instance = new DatabaseHelper(
                        ActivityTracker.instance.appContext,
                        UserInfo.currentUid
                    );
                }
            }
        }

        return instance;
    }



    /**
     * Runs only for a file that does not exist yet and must list the same tables onUpgrade adds,
     * so fresh and upgraded databases end with one schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Session
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS session (uid TEXT PRIMARY KEY NOT NULL, " +
                "name TEXT, users TEXT, message TEXT, created INTEGER, updated INTEGER, type INTEGER, unread INTEGER)"
        );

        // Location
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS location (uid TEXT PRIMARY KEY NOT NULL, data TEXT)"
        );

        // Profile
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS profile (uid TEXT PRIMARY KEY NOT NULL, data TEXT)"
        );

        // Group
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS groupx (uid TEXT PRIMARY KEY NOT NULL, data TEXT)"
        );

        // Cared members
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS cared (uid TEXT NOT NULL, cid TEXT NOT NULL, " +
                "data TEXT, PRIMARY KEY (uid, cid))"
        );

        // Site
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS site (uid INTEGER PRIMARY KEY NOT " +
                "NULL, data TEXT)"
        );

        // Notice
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS notice (uid TEXT NOT NULL, time INTEGER, " +
                "type INTEGER, data TEXT, PRIMARY KEY (uid, time))"
        );

        // gif has no key, so the same url can be stored more than once.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS gif (url TEXT)"
        );

        db.execSQL(
            "CREATE TABLE IF NOT EXISTS memo (uid TEXT PRIMARY KEY NOT NULL, " +
                "type INTEGER, nick TEXT, age INTEGER)"
        );

        db.execSQL(
            "CREATE TABLE IF NOT EXISTS course_report_unread (rid TEXT PRIMARY KEY NOT NULL, " +
            "uid TEXT)"
        );

        // lock_duration
        db.execSQL("CREATE TABLE IF NOT EXISTS lock_duration (duration_key INTEGER, " +
                "start_hour INTEGER, start_minute INTEGER, end_hour INTEGER, end_minute INTEGER, uid TEXT, " +
                "duration_value TEXT)"
        );

        // mode_enable
        db.execSQL("CREATE TABLE IF NOT EXISTS mode_enable (uid TEXT, " +
                "lock_mode_enable INTEGER,cfg_type INTEGER)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No case has a break, so each upgrade runs its own case and every later one: from version
        // 4, case 4 adds gif and course_report_unread, case 5 adds memo and case 6 adds
        // lock_duration and mode_enable. IF NOT EXISTS makes a statement harmless when its table
        // is already there.
        switch (oldVersion) {
            case 1:
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS site (uid INTEGER PRIMARY KEY NOT " +
                        "NULL, data TEXT)"
                );
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS notice (uid TEXT NOT NULL, time INTEGER, " +
                        "type INTEGER, data TEXT, PRIMARY KEY (uid, time))"
                );

            // Versions 2 to 4 share one entry point.
            case 2:
            case 3:
            case 4:
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS gif (url TEXT)"
                );
                db.execSQL(
                        "CREATE TABLE IF NOT EXISTS course_report_unread (rid TEXT PRIMARY KEY NOT NULL, " +
                        "uid TEXT)"
                );


            case 5:
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS memo (uid TEXT PRIMARY KEY NOT NULL, " +
                        "type INTEGER, nick TEXT, age INTEGER)"
                );
            // Last case; a file already at version 7 never reaches onUpgrade.
            case 6:
                db.execSQL("CREATE TABLE IF NOT EXISTS lock_duration (duration_key INTEGER, " +
                        "start_hour INTEGER, start_minute INTEGER, end_hour INTEGER, end_minute INTEGER, uid TEXT, " +
                        "duration_value TEXT)"
                );
                db.execSQL("CREATE TABLE IF NOT EXISTS mode_enable (uid TEXT, " +
                        "lock_mode_enable INTEGER,cfg_type INTEGER)"
                );
        }
    }

}
