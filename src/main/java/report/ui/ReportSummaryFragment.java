/*
 * One report page. It reads a user id and a day interval from its arguments, requests the usage
 * summary, and lets SummaryCallback fill the total, chart and top-app rows. When there are session
 * users it also shows a timeline, loaded 20 records at a time with lastId as the cursor.
 * SummaryScrollListener extends that timeline at the bottom. Both requests are held in requests
 * and disposed in onDestroy.
 */
package report.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.report.AppUsageRankActivity;
import com.brivanix.kuaibao.report.UsageBarChartView;
import com.brivanix.kuaibao.usage.TimeLineActivity;

import app.data.AppUsageData;
import app.data.ListResult;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import app.im.session.SessionManager;
import app.recycler.ItemClickListener;
import app.ui.base.DisposableHolder;
import app.usage.timeline.TimelineAdapter;
import app.util.sys.AppUtils;
import io.reactivex.Observable;

public class ReportSummaryFragment extends Fragment implements View.OnClickListener, ItemClickListener {
    public TextView totalTimeView;
    public UsageBarChartView barChart;
    public TextView moreRankingView;
    public TextView timelineTitle;
    public AppRankHolder top1Holder;
    public AppRankHolder top2Holder;
    public AppRankHolder top3Holder;
    public RecyclerView recordList;
    public NestedScrollView scrollView;

    public String userId;
    /**
     * Day span of this page, 1, 7 or 30 as ReportPagerAdapter supplies it, replaced from the
     * key_bundle_interval argument.
     */
    public int interval = 1;
    public TimelineAdapter timelineAdapter;
    /**
     * Paging cursor: empty for the first page, otherwise the id of the last record shown.
     */
    public String lastId = "";

    /**
     * Two slots: 0 for the summary request and 1 for the latest record request.
     */
    public DisposableHolder requests = new DisposableHolder(2);

    @Override
    public void onItemClick(int event, int position, Object data) {
        // Clicks from the top-app rows open the timeline for that app only when there are session
        // users and the row carries a stat.
        if (SessionManager.sessionUids.size() > 0) {
            // jump
            Intent in = new Intent(getActivity(), TimeLineActivity.class);
            in.putExtra("key_extra_user_id", userId);
            AppUsageData.AppStat appStat = (AppUsageData.AppStat) data;
            if (appStat != null) {
                in.putExtra("key_extra_time_interval", interval);
                in.putExtra("key_extra_package_name", appStat.package_name);
                in.putExtra("key_extra_app_name", appStat.name);
                startActivity(in);
            }
        }
    }

    /**
     * Requests a page of 20 app records for userId and interval, with lastId as the cursor.
     */
    public final void loadRecords() {
        DisposableHolder holder = requests;
        Observable call = ApiClient.applySchedulers(ApiClient.api.listAppUsage(userId,
            "app", 20, lastId, "", "", interval));
        AuthFailedObserver observer = new AuthFailedObserver() {
            @Override
            public void onResult(int result, Object data) {
                ListResult list = (ListResult) data;
                if (list != null && list.count > 0L) {
                    // An empty cursor marks a first page, which goes through addAll; later pages
                    // are appended after the current last item.
                    if (TextUtils.isEmpty(lastId)) {
                        timelineAdapter.addAll(list.data);
                    } else {
                        timelineAdapter.insertAll(timelineAdapter.getItemCount(), list.data);
                    }
                }
            }
        };
        call.subscribe(observer);
        // Kept in slot 1 so that onDestroy's disposeAll reaches the latest record request.
        holder.set(1, observer);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.more_ranking) {
            Intent intent = new Intent(getActivity(), AppUsageRankActivity.class);
            intent.putExtra("key_extra_user_id", userId);
            intent.putExtra("key_extra_time_interval", interval);
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment__report_summary_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requests.disposeAll();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        totalTimeView = (TextView) view.findViewById(R.id.total_time);
        barChart = (UsageBarChartView) view.findViewById(R.id.bar_chart);
        moreRankingView = (TextView) view.findViewById(R.id.more_ranking);
        moreRankingView.setOnClickListener(this);
        top1Holder = new AppRankHolder(view.findViewById(R.id.top1), this);
        top2Holder = new AppRankHolder(view.findViewById(R.id.top2), this);
        top3Holder = new AppRankHolder(view.findViewById(R.id.top3), this);

        timelineTitle = (TextView) view.findViewById(R.id.time_line_title);
        recordList = (RecyclerView) view.findViewById(R.id.record_list);
        recordList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        scrollView = (NestedScrollView) view.findViewById(R.id.summary_scroll_view);

        // Arguments are read before any request, because userId and interval go into both
        // requests.
        if (getArguments() != null) {
            userId = getArguments().getString("key_bundle_user_id");
            interval = getArguments().getInt("key_bundle_interval");
        }
        // The timeline and its scroll listener are set up only with session users. The listener
        // reads timelineAdapter, which is created only here.
        if (SessionManager.sessionUids.size() > 0) {
            timelineTitle.setVisibility(View.VISIBLE);
            timelineAdapter = new TimelineAdapter(null);
            recordList.setAdapter(timelineAdapter);
            loadRecords();
            scrollView.setOnScrollChangeListener(new SummaryScrollListener(this));
        }
        DisposableHolder holder = requests;
        // The summary request uses slot 0, kept apart from the record requests in slot 1.
        Observable call = ApiClient.applySchedulers(ApiClient.api.getActivitiesSummary(userId, interval, AppUtils.getTimeZoneOffsetHours()));
        AuthFailedObserver observer = new SummaryCallback(this);
        call.subscribe(observer);
        holder.set(0, observer);
    }
}
