package core.chat;

import android.database.sqlite.SQLiteDatabase;

import app.chat.db.DatabaseHelper;

/**
 * Helpers of the chat and user data (the current user's database); only the members that the app
 * calls.
 */
public class ChatHelper {

    /** Removes a group that I am no longer in from the user's database. */
    public static void deleteGroup(String gid) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        db.delete("groupx", "uid=?", new String[]{gid});
    }
}
