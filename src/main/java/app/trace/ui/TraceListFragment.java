/*
 * Shows a paged list of one user's traces over a window of days, fetched from the server page by
 * page. onViewCreated reads uid and interval from the arguments and wires the adapter and a scroll
 * listener; onResume loads the first page while the list is empty, and reaching the bottom while
 * idle loads the next. Each response advances nextCursor and maxDays, marks date headers for
 * multi-day windows, appends the items and reports the new count through dispatchResult. Tapping a
 * row with action 1 opens TraceViewActivity with that TraceItem.
 */
package app.trace.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.trace.TraceViewActivity;

import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;
import app.data.TraceItem;
import app.data.TracePage;
import app.util.sys.AppUtils;
import app.ui.base.DisposableHolder;
import app.ui.base.ListFragment;

import java.util.TimeZone;
import io.reactivex.Observable;

/**
 * 获取某段时间内的轨迹
 */
public class TraceListFragment extends ListFragment {
    public static final int DEFAULT_TAB = 0;

    public String uid;
    /**
     * Day count sent with each request; it starts from the interval argument, is replaced by the
     * server's maxdays after each page, and a value of 0 or less stops further loading.
     */
    public int maxDays = 1;
    /**
     * Length of the window from the arguments; only values above 1 turn on date headers.
     */
    public int interval;
    /**
     * Paging cursor: 0 for the first request, then the server's next value.
     */
    public int nextCursor;
    public TraceListAdapter adapter;
    /**
     * Slot 0 holds the request in flight; isFree(0) keeps a second one from starting.
     */
    public final DisposableHolder loader = new DisposableHolder(1);

    @Override
    public void onItemClick(int action, int position, Object param) {
        if (action == 1) {
            // 轨迹播放
            Intent intent = new Intent(getContext(), TraceViewActivity.class);
            intent.putExtra("data", (TraceItem)param);
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trace_list, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
        // Disposes whatever request the loader still holds once the adapter has been released.
        loader.disposeAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the first page only while the list is still empty and no request is in flight.
        if (adapter != null && adapter.getItemCount() == 0 && loader.isFree(0)) {
            loadData();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            uid = bundle.getString("uid");
            int interval = bundle.getInt("interval");
            // Both maxDays and interval get the tab's day count, e.g. 7 for the seven-day tab.
            maxDays = this.interval = interval;
        }

        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(adapter = new TraceListAdapter(this));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && maxDays > 0 && loader.isFree(0)) {
                    int lastPos = adapter.getItemCount() - 1;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // Loads only when the last adapter position is visible, that is, when the list
                    // has been scrolled to its end.
                    if (((LinearLayoutManager)layoutManager).findLastVisibleItemPosition() == lastPos) {
                        loadData();
                    }
                }
            }
        });
    }

    public final void loadData() {
        if (uid != null && maxDays > 0) {
            TimeZone timeZone = TimeZone.getDefault();
            // Captured into a local so the observer below releases the same holder.
            DisposableHolder loader = this.loader;
            Observable apiCall = ApiClient.applySchedulers(ApiClient.api.getTraceList(uid, nextCursor, maxDays, timeZone.getID()));
            AuthFailedObserver observer = new AuthFailedObserver() {
                @Override
                public void onResult(int requestCode, Object data) {
                    TracePage page = (TracePage)data;
                    // Frees slot 0 first, on success and on failure alike, so a later scroll or
                    // resume can start another request.
                    loader.dispose2(0);
                    if (page != null) {
                        nextCursor = page.next;
                        maxDays = page.maxdays;
                        if (interval > 1) {
                            int itemCount = adapter.getItemCount();
                            // The raw offset leaves out daylight saving; at UTC+8 it is 28,800,000
                            // ms, and a start at 13:00 local gives (start + offset) % day = 13
                            // hours, so subtracting that yields local midnight.
                            int offset = timeZone.getRawOffset();
                            long start = 0;
                            if (itemCount > 0) {
                                TraceItem prev = (TraceItem) adapter.getItem(itemCount - 1);
                                start = prev.startTime;
                                // Rounds the previous item's start time down to the start of its
                                // local day using the raw zone offset. Only later items with
                                // an earlier start get a date header.
                                start = start - (start + offset) % DateUtils.DAY_IN_MILLIS;
                            }
                            for (TraceItem item : page.data) {
                                // start == 0 means no earlier item, so the first item of a fresh
                                // list always gets a header; after that, an item before the
                                // current day's midnight opens a new day and moves the boundary to
                                // its own midnight.
                                if (start == 0 || item.startTime < start) {
                                    item.showDate = true;
                                    start = item.startTime;
                                    start = start - (start + offset) % DateUtils.DAY_IN_MILLIS;
                                }
                            }
                        }

                        // Items are appended after the existing ones, so pages accumulate in
                        // request order.
                        adapter.addAll(page.data);
                        TraceListFragment.this.dispatchResult(400, adapter.getItemCount(), null);
                    } else {
                        // A null page leaves nextCursor and maxDays unchanged, so the next scroll
                        // or resume asks for the same page again.
                        AppUtils.showToast(R.string.load_failed);
                    }
                }
            };
            apiCall.subscribe(observer);
            // The observer is stored in slot 0 after subscribing, so the slot counts as busy until
            // onResult frees it.
            loader.set(0, observer);
        }
    }

}
