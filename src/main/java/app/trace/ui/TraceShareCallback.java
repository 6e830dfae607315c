/*
 * Handles the trace brief list response for TraceShareActivity: it frees slot 0 of the activity's
 * task queue, then replaces the activity's adapter contents with the list, or shows a load-failure
 * toast when the list is null.
 */
package app.trace.ui;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.trace.TraceShareActivity;

import d.c.a.http.AuthFailedObserver;
import app.util.sys.AppUtils;
import app.recycler.BaseListAdapter;

import java.util.List;

public class TraceShareCallback extends AuthFailedObserver {
    public final TraceShareActivity activity;

    public TraceShareCallback(TraceShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int requestCode, Object data) {
        List briefList = (List) data;
        activity.taskQueue.dispose2(0);
        if (briefList != null) {
            BaseListAdapter traceAdapter = this.activity.traceAdapter;
            traceAdapter.clear();
            traceAdapter.insertAll(0, briefList);
        } else {
            AppUtils.showToast(R.string.load_failed);
        }
    }

}
