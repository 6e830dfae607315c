/*
 * Handles the save-site response. On success it dispatches bus event 2042 with the activity's
 * site, returns the saved SiteInfo under "data" with RESULT_OK, and finishes. On a null response
 * it shows a save-failed toast and keeps the screen open.
 */
package app.site.ui;

import android.app.Activity;
import android.content.Intent;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.site.SiteAddActivity;

import app.util.sys.AppUtils;
import app.data.SiteInfo;
import app.event.BusEvent;
import app.event.EventBus;
import d.c.a.http.AuthFailedObserver;

public class SaveSiteCallback extends AuthFailedObserver {
    public final SiteAddActivity activity;

    public SaveSiteCallback(SiteAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int code, Object data) {
        final SiteInfo response = (SiteInfo) data;
        activity.loader.dispose2(0);
        if (response != null) {
            // The bus event carries activity.site rather than the response, while the result
            // intent below carries the response.
            BusEvent event = new BusEvent(2042, activity.site);
            EventBus.instance.dispatch(event);
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("data", response));
            activity.finish();
        } else {
            AppUtils.showToast(R.string.save_failed);
        }
    }
}
