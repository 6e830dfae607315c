/*
 * Handles the save-area response for MapAreaActivity. It calls loader.dispose2(1), then closes the
 * screen when an Area comes back, or shows a save-failed toast and keeps the screen open.
 */
package app.site.ui;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.site.MapAreaActivity;

import app.util.sys.AppUtils;
import app.data.Area;
import d.c.a.http.AuthFailedObserver;

public class SaveAreaCallback extends AuthFailedObserver {
    public final MapAreaActivity activity;

    public SaveAreaCallback(MapAreaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int code, Object data) {
        final Area response = (Area) data;
        // This call comes before the check, so it runs whether the save succeeded or failed.
        activity.loader.dispose2(1);
        if (response != null) {
            activity.finish();
        } else {
            AppUtils.showToast(R.string.save_failed);
        }
    }
}
