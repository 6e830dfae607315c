/*
 * Shows one trace on a map with its addresses, start and end times and duration. The starting
 * intent must carry a TraceItem under "data". The map view lives inside RouteMapController, and
 * each lifecycle callback is forwarded to it: create, resume, pause, save state and destroy.
 */
package com.brivanix.kuaibao.trace;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.ViewStub;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import app.data.TraceItem;
import app.map.RouteMapController;
import app.ui.base.BaseActivity;
import app.util.sys.AppUtils;

public class TraceViewActivity extends BaseActivity {
    public RouteMapController mapHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_view);

        mapHolder = new RouteMapController((ViewStub) findViewById(R.id.map_view));
        // The map view has to get onCreate with the saved state before showRoute is called later
        // in this method.
        mapHolder.mapView.onCreate(mapHolder.mapView.getContext(), savedInstanceState);

        TraceItem item = (TraceItem) getIntent().getSerializableExtra("data");
        // The duration shown is at least 60000 ms, so a 45000 ms trace is shown as 60000 ms.
        Resources resources = getResources();
        TextView site = findViewById(R.id.site);
        // Types 1 and 2 show only the start address; every other type shows both start and end.
        if (item.type == 1 || item.type == 2) {
            site.setText(resources.getString(R.string.addr_info1, item.startAddr));
        } else {
            site.setText(resources.getString(R.string.addr_info2, item.startAddr, item.endAddr));
        }
        ((TextView) findViewById(R.id.time)).setText(resources.getString(R.string.time_info,
                AppUtils.formatTimeOfDay(item.startTime),
                AppUtils.formatTimeOfDay(item.endTime),
                AppUtils.formatDuration(Math.max(item.elapsed, 60000L))));
        ((TextView) findViewById(R.id.title)).setText(R.string.trace_details);
        // Draws the trace's data on the map according to its type.
        mapHolder.showRoute(item.data, item.type);

        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapHolder.mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapHolder.mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapHolder.mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapHolder.mapView.onSaveInstanceState(outState);
    }
}
