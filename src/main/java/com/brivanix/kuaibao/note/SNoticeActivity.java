package com.brivanix.kuaibao.note;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.web.WebViewActivity;

import app.ui.badge.BadgeCounter;
import app.event.BusEvent;
import app.event.EventListener;
import app.recycler.ItemClickListener;
import app.data.Notice;
import app.data.NoticeList;
import d.c.a.http.ApiClient;
import app.notice.NoticeAdapter;
import app.core.common.notice.NoticeHelper;
import app.notice.NoticeCallback;
import app.notice.NoticeSubscriber;
import app.support.ActivityTracker;
import app.ui.base.BaseActivity;
import app.ui.base.DisposableHolder;
import app.ui.base.UrlTokens;
import app.util.sys.AppUtils;
import io.reactivex.internal.functions.Functions;
import io.reactivex.Observable;

import java.util.List;

/**
 * 系统公告
 */
public class SNoticeActivity extends BaseActivity implements ItemClickListener {
    public NoticeAdapter adapter;
    public View emptyView;
    public RecyclerView recyclerView;
    public final DisposableHolder requestManager = new DisposableHolder(2);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_list);
        // Lists system notices; loaded notices and ones pushed later through the event bus are
        // both inserted at the top.
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter = new NoticeAdapter(this));

        emptyView = findViewById(R.id.empty_view);
        TextView emptyText = emptyView.findViewById(R.id.empty_text);
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.snotice_empty, 0, 0);
        // The second line is smaller and in the minor text colour; start and end bound only the
        // appended tip, so the first line keeps its default style.
        SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.notice_emtpy));
        ssb.append("\n");
        int start = ssb.length();
        ssb.append(getString(R.string.tips_official_notice));
        int end = ssb.length();
        ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.textMinor)),
                start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // 12 scaled by scaledDensity gives a size that follows the user's font scale, e.g. 24 px
        // at a scale of 2.0.
        ssb.setSpan(new AbsoluteSizeSpan((int) (getResources().getDisplayMetrics().scaledDensity * 12)),
                start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        emptyText.setText(ssb);
        ((TextView)findViewById(R.id.title)).setText(R.string.notice_box);
        findViewById(R.id.back).setOnClickListener(this);
        NoticeCallback loader = new NoticeCallback(this);
        // Slot 1 holds the load request and slot 0 the event listener, matching the holder size of
        // 2.
        requestManager.set(1, ApiClient.applySchedulers(Observable.fromCallable(loader))
                .subscribe(new NoticeSubscriber(this), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()));
        // Opening the screen clears the unread state: stored notices, the saved count, and badge 1
        // (reduced by its current count, then set to 0).
        NoticeHelper.markAllRead();
        AppUtils.putPrefInt(ActivityTracker.instance.appContext, "pref_app", "snotice_num", 0);
        BadgeCounter.updateAll(1, -BadgeCounter.counts.get(1));
        BadgeCounter.counts.put(1, 0);
        requestManager.set(0, new EventListener(true) {
            @Override
            public void onEvent(BusEvent busEvent) {
                // Only code 4000 carrying a NoticeList is handled; other events are ignored.
                if (busEvent.what == 4000 && busEvent.arg1 instanceof NoticeList) {
                    refreshNotices(SNoticeActivity.this, ((NoticeList) busEvent.arg1).messages);
                }
            }
        });
    }

    @Override
    public void onItemClick(int action, int position, Object obj) {
        if (action == 1) {
            Notice notice = (Notice) obj;
            startActivity(new Intent(this, WebViewActivity.class)
                    .putExtra(UrlTokens.urlToken, notice.url).putExtra("title", notice.title));
        }
    }

    public static void refreshNotices(SNoticeActivity activity, List<Notice> messages) {
        // The old count is taken before inserting so the scroll target is computed from the list
        // as it was.
        int pos = activity.adapter.getItemCount();
        activity.adapter.insertAll(0, messages);
        // The empty view is hidden once any item exists but never shown again here.
        if (activity.adapter.getItemCount() > 0) {
            activity.emptyView.setVisibility(View.GONE);
        }
        activity.recyclerView.scrollToPosition(pos);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes both the load request and the event listener so no callback reaches a destroyed
        // activity.
        requestManager.disposeAll();
    }

}
