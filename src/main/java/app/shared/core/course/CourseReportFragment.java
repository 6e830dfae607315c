/*
 * The online-course reports of the cared users (WangkeActivity): one row per report with the
 * course title, member, time and concentration; a tap opens WangkeDetailActivity. The member is
 * the activity's extra_key_sel_uid when given (a course moment), otherwise every cared user.
 */
package app.shared.core.course;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.wangke.WangkeDetailActivity;

import app.data.ReportItem;
import app.data.ReportListResponse;
import app.data.WangkeItem;
import app.im.session.SessionManager;
import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;
import app.ui.base.ListFragment;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import io.reactivex.disposables.Disposable;

public class CourseReportFragment extends ListFragment {
    public ReportAdapter adapter;
    public View emptyView;
    public Disposable request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_report, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter = new ReportAdapter(this));
        String uid = getActivity().getIntent().getStringExtra("extra_key_sel_uid");
        AuthFailedObserver observer = new AuthFailedObserver() {
            @Override
            public void onResult(int code, Object data) {
                ReportListResponse result = (ReportListResponse) data;
                if (result != null && result.data != null && adapter != null) {
                    for (ReportItem item : result.data) {
                        if (item.reports != null) {
                            adapter.insertAll(adapter.getItemCount(), item.reports);
                        }
                    }
                }
                if (emptyView != null) {
                    emptyView.setVisibility(adapter != null && adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                }
            }
        };
        request = observer;
        ApiClient.applySchedulers(ApiClient.api.getCourseReport(uid == null ? "" : uid)).subscribe(observer);
    }

    @Override
    public void onItemClick(int event, int position, Object data) {
        WangkeItem report = (WangkeItem) data;
        startActivity(new Intent(getContext(), WangkeDetailActivity.class)
                .putExtra("calid", report.cal_id)
                .putExtra("rid", report.rid)
                .putExtra("name", report.cal_title)
                .putExtra("uid", report.uid));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.dispose();
        }
    }

    /** Rows of course reports. */
    public static class ReportAdapter extends BaseListAdapter<ReportHolder, WangkeItem> {
        public ReportAdapter(ItemClickListener listener) {
            super(listener);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ReportHolder(inflate(parent, R.layout.course_report_item), this);
        }
    }

    /** One report: course title, member name, time and concentration. */
    public static class ReportHolder extends BaseViewHolder<WangkeItem> {
        public final TextView titleView, nameView, timeView, concentrationView;

        public ReportHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);
            titleView = (TextView) itemView.findViewById(R.id.title);
            nameView = (TextView) itemView.findViewById(R.id.name);
            timeView = (TextView) itemView.findViewById(R.id.time);
            concentrationView = (TextView) itemView.findViewById(R.id.concentration);
        }

        @Override
        public void bind(WangkeItem data) {
            super.bind(data);
            titleView.setText(data.cal_title);
            nameView.setText(SessionManager.getDisplayName(SessionManager.getUserInfo(data.uid)));
            timeView.setText(data.gen_time);
            concentrationView.setText(itemView.getContext().getString(R.string.course_concentration, data.concentration));
        }
    }
}
