/*
 * Merges the loaded site list into SiteListActivity's adapter after calling taskQueue.dispose2(0).
 * Each fixed site in the response (addr 2, 3 or 4) overwrites the first adapter row with the same
 * addr, if such a row exists. Only custom sites (addr 1) remain in the response, and they are
 * inserted at the top in response order. A null response shows a load-failed toast.
 */
package app.site.ui;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.site.SiteListActivity;

import app.util.sys.AppUtils;
import app.data.DataResponse;
import app.data.SiteInfo;
import d.c.a.http.AuthFailedObserver;

public class LoadSiteCallback extends AuthFailedObserver {
    public final SiteListActivity activity;

    public LoadSiteCallback(SiteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int code, Object data) {
        final DataResponse response = (DataResponse) data;

        activity.taskQueue.dispose2(0);
        if (response != null) {
            for (int i = 0, len = response.data.size(); i < len; i++) {
                final SiteInfo si = (SiteInfo) response.data.get(i);
                // Custom sites stay in the list; home, office and school replace
                // the matching adapter entry; all but custom sites are removed.
                switch (si.addr) {
                    case 1:
                        break;
                    case 2:
                    case 3:
                    case 4:
                        int count = activity.adapter.getItemCount();
                        // The search stops at the first row with the same addr. If no row matches,
                        // the fixed site is dropped and never shown.
                        for (int j = 0; j < count; j++) {
                            SiteInfo item = (SiteInfo) activity.adapter.getItem(j);
                            if (item.addr == si.addr) {
                                activity.adapter.set(j, si);
                                break;
                            }
                        }
                    // Reached from cases 2–4 as well, so only custom sites (addr 1) are left for
                    // insertAll.
                    default:
                        // Removing inside the loop means i and len must step back, or the element
                        // that shifts into slot i would be skipped. For example, with [home,
                        // custom], removing home at 0 moves custom to index 0, and i comes back
                        // around to 0.
                        response.data.remove(i);
                        --i;
                        --len;
                }
            }
            // Inserting at index 0 puts the custom sites above every row already in the adapter.
            activity.adapter.insertAll(0, response.data);
        } else {
            AppUtils.showToast(R.string.load_failed);
        }
    }
}
