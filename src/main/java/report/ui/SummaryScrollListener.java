/*
 * Fetches the next page of timeline records when the summary scroll view reaches its bottom.
 */
package report.ui;

import androidx.core.widget.NestedScrollView;

import app.data.AppUsage;

public class SummaryScrollListener implements NestedScrollView.OnScrollChangeListener {
    public final ReportSummaryFragment fragment;

    public SummaryScrollListener(ReportSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollChange(NestedScrollView scrollView, int l, int t, int oldl, int oldt) {
        // The bottom is reached when the offset equals content height minus viewport height. The
        // last record's id becomes the cursor, and nothing loads while the list is empty.
        if (t == scrollView.getChildAt(0).getMeasuredHeight()  - scrollView.getMeasuredHeight()) {
            AppUsage record = fragment.timelineAdapter.getLastItem();
            if (record != null) {
                fragment.lastId = record.id;
                fragment.loadRecords();
            }
        }
    }
}
