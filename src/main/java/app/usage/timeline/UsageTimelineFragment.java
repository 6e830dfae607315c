/*
 * One app's usage timeline for a user over 1, 7 or 30 days (arguments key_bundle_user_id,
 * key_bundle_interval, key_bundle_package_name), started by TimeLineActivity. Records come 20 at
 * a time from the activities list, with the last shown id as the cursor for the next page.
 */
package app.usage.timeline;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.data.ListResult;
import app.recycler.ScrollLoadListener;
import app.ui.base.ListFragment;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import io.reactivex.disposables.Disposable;

public class UsageTimelineFragment extends ListFragment {
    public TimelineAdapter adapter;
    public String userId;
    public String packageName;
    public int interval = 1;
    public String lastId = "";
    /** The page request running, or null. */
    public Disposable request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_usage_timeline, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("key_bundle_user_id");
            interval = getArguments().getInt("key_bundle_interval", 1);
            packageName = getArguments().getString("key_bundle_package_name");
        }
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView = (RecyclerView) view.findViewById(R.id.record_list);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TimelineAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ScrollListener(this));
        loadMore();
    }

    /** Pages on when the list settles at its end after a downward scroll (ScrollLoadListener). */
    public static class ScrollListener extends ScrollLoadListener {
        public final UsageTimelineFragment fragment;

        public ScrollListener(UsageTimelineFragment fragment) {
            this.fragment = fragment;
        }
    }

    /** Requests the next 20 records of the app after lastId (the first page when it is empty). */
    public void loadMore() {
        AuthFailedObserver observer = new AuthFailedObserver() {
            @Override
            public void onResult(int result, Object data) {
                request = null;
                ListResult list = (ListResult) data;
                if (list != null && list.data != null && adapter != null) {
                    if (TextUtils.isEmpty(lastId)) {
                        adapter.replaceAll(list.data);
                    } else {
                        adapter.insertAll(adapter.getItemCount(), list.data);
                    }
                }
            }
        };
        request = observer;
        ApiClient.applySchedulers(ApiClient.api.listAppUsage(userId, "app", 20, lastId, "", packageName, interval))
                .subscribe(observer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.dispose();
        }
    }
}
