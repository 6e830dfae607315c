/*
 * One online-course report (WangkeDetailActivity; arguments calid, rid, uid): the report from
 * GET course/report/detail, and a like that PUT course/report/detail records.
 */
package app.shared.core.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import app.data.LikeRequest;
import app.data.LikeResponse;
import app.data.UserInfo;
import app.im.session.SessionManager;
import app.ui.base.BaseFragment;
import app.ui.base.DisposableHolder;
import d.app.core.model.CourseReportDetail;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;

public class CourseDetailFragment extends BaseFragment {
    public String calendarId, reportId, userId;
    public TextView titleView, timeView, concentrationView, likeView;
    /** Slot 0 the detail request, 1 the like request. */
    public final DisposableHolder requests = new DisposableHolder(2);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        calendarId = getArguments().getString("calid");
        reportId = getArguments().getString("rid");
        userId = getArguments().getString("uid");
        titleView = (TextView) view.findViewById(R.id.title);
        timeView = (TextView) view.findViewById(R.id.time);
        concentrationView = (TextView) view.findViewById(R.id.concentration);
        likeView = (TextView) view.findViewById(R.id.like);
        likeView.setOnClickListener(this);
        AuthFailedObserver observer = new AuthFailedObserver() {
            @Override
            public void onResult(int code, Object data) {
                CourseReportDetail detail = (CourseReportDetail) data;
                if (detail != null && titleView != null) {
                    titleView.setText(detail.cal_title);
                    timeView.setText(detail.gen_time);
                    concentrationView.setText(getString(R.string.course_concentration, detail.concentration));
                }
            }
        };
        ApiClient.applySchedulers(ApiClient.api.getCourseReportDetail(reportId, calendarId)).subscribe(observer);
        requests.set(0, observer);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.like && requests.isFree(1)) {
            LikeRequest like = new LikeRequest();
            like.id = reportId;
            like.calId = calendarId;
            like.operation = 1;
            like.name = SessionManager.getDisplayName(SessionManager.getUserInfo(UserInfo.currentUid));
            AuthFailedObserver observer = new AuthFailedObserver() {
                @Override
                public void onResult(int code, Object data) {
                    requests.dispose2(1);
                    LikeResponse result = (LikeResponse) data;
                    if (result != null && result.code == 0 && likeView != null) {
                        likeView.setSelected(true);
                    }
                }
            };
            ApiClient.applySchedulers(ApiClient.api.updateCourseReportDetail(like)).subscribe(observer);
            requests.set(1, observer);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requests.disposeAll();
        titleView = null;
    }
}
