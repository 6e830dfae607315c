/*
 * Stores chat messages in one table per session, named from the session id, creating each table on
 * first use and remembering created names in a process-wide list so the CREATE statement runs once
 * per name. getItemList reads rows back into Message2 objects in time order, and addItem writes
 * one message as an update-or-insert keyed on uid. Both go through DatabaseHelper.getInstance, so
 * they act on the current user's database.
 */
package app.chat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.chat.model.Message2;
import app.support.FileLogger;
import app.util.JsonUtil;
import util.text.IntentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageDao {

    // Created dynamic tables
    public static final List<String> createdTables = new ArrayList<>();

    // Get table name by session id
    public static String tableName(String sid) {
        return IntentUtils.prefixed("m_", sid);
    }

    // Ensure item table created
    public static void ensureTable(String table) {
        // A name is added to the list only after its CREATE statement ran without throwing, so a
        // failed creation is tried again on the next call.
        if (createdTables.contains(table)) return;

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        sql.append("uid").append(" TEXT PRIMARY KEY NOT NULL, ");
        IntentUtils.appendColumns(sql, "user", " TEXT, ", "mime", " TEXT, ");
        IntentUtils.appendColumns(sql, "time", " INTEGER, ", "extra", " TEXT, ");
        sql.append("status").append(" TEXT, ").append("flag").append(" INTEGER)");
        db.execSQL(sql.toString());

        createdTables.add(table);
    }

    // Get messages from specified session id
    public static List<Message2> getItemList(String sid, String selection,
                                                String[] args, boolean descend, String limit) {
        String table = tableName(sid);
        // ensureTable runs outside the try, so an error creating the table reaches the caller
        // instead of yielding an empty list.
        ensureTable(table);
        List<Message2> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
            // The projection order fixes the cursor indices below: 0 uid, 1 user, 2 mime, 3 time,
            // 4 extra, 5 status, 6 flag. limit is passed as SQL text, for example "20" keeps the
            // first twenty rows in the chosen order.
            cursor = db.query(table, new String[]{"uid", "user", "mime", "time", "extra",
                "status", "flag"}, selection, args, null, null, "time" + (descend ? " DESC" : " ASC"), limit);

            while (cursor.moveToNext()) {
                Message2 item = new Message2(cursor.getString(2));
                item.uid = cursor.getString(0);
                item.user = cursor.getString(1);
                item.mime = cursor.getString(2);
                item.updateKind();
                item.time = cursor.getLong(3);

                // The stored extra JSON is parsed into a map and merged into the map the
                // constructor created.
                item.extra.putAll((Map<? extends String, ?>) JsonUtil.fromJson(cursor.getString(4),
                    HashMap.class, String.class, Object.class));

                item.status = cursor.getInt(5);
                item.flag = cursor.getInt(6);
                item.sid = sid;

                list.add(item);
            }
        } catch (Exception e) {
            // Errors are logged only when the file logger is on; rows read before the failure stay
            // in the returned list.
            if (FileLogger.isEnabled()) FileLogger.error("MessageDao", "getItemList", e);
        } finally {
            if (cursor != null) cursor.close();
        }

        return list;
    }

    // Add message, updating an existing row with the same uid
    public static void addItem(Message2 item) {
        String table = tableName(item.sid);
        ensureTable(table);
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("uid", item.uid);
        values.put("user", item.user);
        values.put("mime", item.mime);
        values.put("time", item.time);
        values.put("extra", JsonUtil.toJson(item.extra));
        values.put("status", item.status);
        values.put("flag", item.flag);

        try {
            // Update comes first: when no row has this uid, zero rows change and the message is
            // inserted, so saving one uid twice leaves one row.
            if (db.update(table, values, "uid=?", new String[]{item.uid}) == 0)
                db.insert(table, null, values);
        } catch (Exception e) {
            if (FileLogger.isEnabled()) FileLogger.error("MessageDao", "addItem", e);
        }
    }

}
