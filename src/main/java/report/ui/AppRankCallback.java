/*
 * Handles a ranking response for AppUsageRankActivity by disposing the activity's usageCallback
 * and then appending the returned top_stats to the activity's adapter.
 */
package report.ui;

import com.brivanix.kuaibao.report.AppUsageRankActivity;

import app.data.AppUsageData;
import d.c.a.http.AuthFailedObserver;

public class AppRankCallback extends AuthFailedObserver {
    public final AppUsageRankActivity activity;

    public AppRankCallback(AppUsageRankActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int result, Object data) {
        AppUsageData usageData = (AppUsageData) data;
        activity.usageCallback.dispose();
        // A null result only disposes, and the list keeps what it had.
        if (usageData != null) {
            activity.adapter.addAll(usageData.top_stats);
        }
    }
}
