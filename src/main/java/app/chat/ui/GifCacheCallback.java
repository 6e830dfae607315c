/*
 * Rebuilds the local gif table from a server response. It sets MessageActivity.observerRegistered
 * when the response has entries, deletes every row, then inserts each URL. Each database step has
 * its own try, so a failed delete or insert is logged when logging is on and the remaining steps
 * still run.
 */
package app.chat.ui;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.brivanix.kuaibao.msg.MessageActivity;

import app.chat.db.DatabaseHelper;
import app.data.ApiResponse;
import d.c.a.http.AuthFailedObserver;
import app.support.FileLogger;

public class GifCacheCallback extends AuthFailedObserver {
    public GifCacheCallback(MessageActivity activity) {
    }

    @Override
    public void onResult(int id, Object code) {
        ApiResponse res = (ApiResponse) code;
        // The flag is set only for a non-empty list; an empty response leaves it unchanged but
        // still empties the table.
        if (res.getData().size() > 0) {
            MessageActivity.observerRegistered = true;
        }

        try {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            // A null where clause deletes every row of the table.
            db.delete("gif", null, null);
        } catch (Exception e) {
            if (FileLogger.isEnabled()) {
                FileLogger.debugWithThrowable("GifDao", "deleteItem", e);
            }
        }

        for (int i = 0; i < res.getData().size(); i++) {
            // Each entry of the response data is expected to be a URL string.
            String url = (String) res.getData().get(i);
            try {
                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("url", url);
                db.insert("gif", null, values);
            } catch (Exception e) {
                if (FileLogger.isEnabled()) {
                    FileLogger.debugWithThrowable("GifDao", "addGifItem", e);
                }
            }
        }
    }
}
