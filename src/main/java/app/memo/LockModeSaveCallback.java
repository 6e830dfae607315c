/*
 * Finishes the lock-config request started by AddMemoFragment. On id 0 it confirms, marks lock
 * mode as enabled for the target user in the local mode_enable table, and keeps the PIN that was
 * sent so the fragment reuses it. Any other id shows a failure toast. Slot 1 of the fragment's
 * task queue is cleared in both cases.
 */
package app.memo;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.brivanix.kuaibao.R;

import d.c.a.http.AuthFailedObserver;
import app.chat.db.DatabaseHelper;
import app.data.DeviceInfo;
import app.data.LockConfig;
import app.util.sys.AppUtils;

public class LockModeSaveCallback extends AuthFailedObserver<Object> {

    public final AddMemoFragment fragment;
    public final DeviceInfo device;
    public final LockConfig config;

    public LockModeSaveCallback(AddMemoFragment fragment, DeviceInfo devInfo, LockConfig lockCfg) {
        super();
        this.fragment = fragment;
        device = devInfo;
        config = lockCfg;
    }

    @Override
    public void onResult(int id, Object result) {
        if (id == 0) {
            AppUtils.showToast(R.string.config_success);
            String from = fragment.profile.uid;
            try {
                SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("lock_mode_enable", 1);
                values.put("cfg_type", 0);
                // The row is updated first; if no row matched uid, the same values plus uid are
                // inserted, replacing any conflicting row. Database errors are swallowed, so the
                // PIN below is still saved.
                if (database.update("mode_enable", values, "uid=?", new String[]{from}) == 0) {
                    values.put("uid", from);
                    database.insertWithOnConflict("mode_enable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            } catch (Exception ignored) {
            }

            AppUtils.putString(fragment.getContext(), "pref_app",
                    "lock_pin_parent_" + device.id, config.lockPassword);
        } else {
            AppUtils.showToast(R.string.config_failed);
        }

        fragment.taskQueue.dispose2(1);
    }
}
