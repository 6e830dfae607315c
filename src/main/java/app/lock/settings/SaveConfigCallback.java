/*
 * Handles the save-config response. On code 0 it shows a success toast and marks the peer's lock
 * mode enabled, with the schedule's cfgType, in the local "mode_enable" table. Any other code
 * shows a failure toast. Either way requests.dispose2(1) is called and the activity finishes one
 * second later.
 */
package app.lock.settings;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.control.ui.LockSettingActivity;

import app.chat.db.DatabaseHelper;
import app.util.sys.AppUtils;
import d.c.a.http.AuthFailedObserver;

public class SaveConfigCallback extends AuthFailedObserver<Object> {

    public final LockSettingActivity activity;
    public SaveConfigCallback(LockSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int i, Object o) {
        if (i == 0) {
            AppUtils.showToast(R.string.config_success);

            String uid = activity.lockClient.peerId;
            int mode = activity.lockClient.schedule.config.cfgType;
            try {
                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("lock_mode_enable", 1);
                cv.put("cfg_type", mode);
                // The update runs first, and the uid is added for an insert only when no row
                // matched. This way an existing row for the uid is changed rather than added
                // again.
                int uret = db.update("mode_enable", cv, "uid=?", new String[]{uid});
                if (uret == 0) {
                    cv.put("uid", uid);
                    db.insertWithOnConflict("mode_enable", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                }
            } catch (Exception e) {
            }
        } else {
            AppUtils.showToast(R.string.config_failed);
        }
        activity.requests.dispose2(1);

        // new Handler() binds to the calling thread's Looper, so onResult must run on a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        }, 1000);
    }
}
