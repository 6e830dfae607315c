/*
 * Shows a ranked list of one user's app usage over an interval. The list is loaded from the
 * activities summary endpoint into an adapter through a callback that also serves as the
 * subscription handle. Tapping a row opens the timeline for that app with the same user and
 * interval. The subscription is disposed when the activity is destroyed.
 */
package com.brivanix.kuaibao.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.usage.TimeLineActivity;

import app.recycler.ItemClickListener;
import app.data.AppUsageData.AppStat;
import app.ui.base.BaseActivity;
import d.c.a.http.ApiClient;
import app.util.sys.AppUtils;
import report.ui.AppRankAdapter;
import report.ui.AppRankCallback;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

public class AppUsageRankActivity extends BaseActivity implements View.OnClickListener, ItemClickListener {
    public RecyclerView recyclerView;
    public AppRankAdapter adapter;
    public String userId;
    public int timeInterval;
    public Disposable usageCallback;

    @Override
    public void onItemClick(int eventType, int position, Object data) {
        Intent intent = new Intent(this, TimeLineActivity.class);
        intent.putExtra("key_extra_user_id", userId);
        // data is the tapped row's AppStat. When it is null, the prepared intent is dropped and
        // nothing opens.
        AppStat firstAppData = (AppStat) data;
        if (firstAppData != null) {
            intent.putExtra("key_extra_time_interval", timeInterval);
            intent.putExtra("key_extra_package_name", firstAppData.package_name);
            intent.putExtra("key_extra_app_name", firstAppData.name);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_rank_layout);
        ((TextView) findViewById(R.id.center_text_view)).setText(R.string.app_usage_ranking);
        findViewById(R.id.left_image_view).setOnClickListener(this);
        recyclerView = findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AppRankAdapter(this);
        recyclerView.setAdapter(adapter);
        if (getIntent() != null) {
            userId = getIntent().getStringExtra("key_extra_user_id");
            // Without the extra the interval defaults to 1. Without an intent at all, userId stays
            // null and timeInterval stays 0 for the request below.
            timeInterval = getIntent().getIntExtra("key_extra_time_interval", 1);
        }
        // Besides user and interval, the request passes the device's time zone offset in hours.
        Observable observable = ApiClient.applySchedulers(ApiClient.api.getActivitiesSummary(userId, timeInterval, AppUtils.getTimeZoneOffsetHours()));
        AppRankCallback callback = new AppRankCallback(this);
        observable.subscribe(callback);
        // The callback is kept as a Disposable so onDestroy can cut it off. It was built with this
        // activity, so without that a response arriving after destruction would still reach the
        // finished screen.
        usageCallback = callback;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_image_view) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if (usageCallback != null) {
            usageCallback.dispose();
        }
        super.onDestroy();
    }
}
