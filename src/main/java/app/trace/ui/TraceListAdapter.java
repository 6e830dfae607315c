/*
 * Renders trace records as list rows, each with an optional date header, a time span with
 * duration, an address line and an embedded route map. Each holder creates its map view once in
 * the constructor, resumes it when the row is attached, pauses it on detach and on recycle, and
 * draws the bound item's route in bind.
 */
package app.trace.ui;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.map.RouteMapController;
import app.data.TraceItem;
import app.util.sys.AppUtils;
import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;

public class TraceListAdapter extends BaseListAdapter {

    public TraceListAdapter(ItemClickListener listener) {
        super(listener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TraceItemViewHolder(inflate(parent, R.layout.trace_list_item), this);
    }

    public static class TraceItemViewHolder extends BaseViewHolder {
        public final TextView dateView;
        public final TextView timeView;
        public final TextView siteView;
        public final RouteMapController mapHolder;

        public TraceItemViewHolder(@NonNull View itemView, ItemClickListener listener) {
            super(itemView, listener);
            dateView = itemView.findViewById(R.id.date);
            timeView = itemView.findViewById(R.id.time);
            siteView = itemView.findViewById(R.id.site);
            mapHolder = new RouteMapController((ViewStub)itemView.findViewById(R.id.map_view));
            // The map view gets onCreate here with no saved state, so it is created once per
            // holder and reused for every item that holder binds.
            mapHolder.mapView.onCreate(mapHolder.mapView.getContext(), null);
        }

        @Override
        public void onAttached() {
            mapHolder.mapView.onResume();
        }

        @Override
        public void onDetached() {
            mapHolder.mapView.onPause();
        }

        @Override
        public void onRecycled() {
            // Recycling pauses the map the same way detaching does, so a recycled row's map is
            // paused even without a preceding detach.
            mapHolder.mapView.onPause();
        }

        @Override
        public void bind(Object data) {
            TraceItem item = (TraceItem) data;
            this.item = item;
            Resources resources = itemView.getResources();

            // Types 1 and 2 show only the start address through addr_info1; any other type shows
            // start and end through addr_info2.
            if (item.type == 1 || item.type == 2) {
                siteView.setText(resources.getString(R.string.addr_info1, item.startAddr));
            } else {
                siteView.setText(resources.getString(R.string.addr_info2, item.startAddr, item.endAddr));
            }
            // showDate is set by TraceListFragment on the first item of each local day; other rows
            // hide the header with GONE so it takes no space.
            if (item.showDate) {
                dateView.setVisibility(View.VISIBLE);
                dateView.setText(AppUtils.formatDateMillis(dateView.getResources().getString(R.string.week_day), item.startTime));
            } else {
                dateView.setVisibility(View.GONE);
            }
            String start = AppUtils.formatTimeOfDay(item.startTime);
            String end = AppUtils.formatTimeOfDay(item.endTime);
            // Elapsed time is floored to 60,000 ms, so a 20-second trace is formatted as one
            // minute.
            String dur = AppUtils.formatDuration(Math.max(item.elapsed, 1 * 60 * 1000));
            timeView.setText(resources.getString(R.string.time_info, start, end, dur));
            // The route is redrawn on every bind from the item's data and type.
            mapHolder.showRoute(item.data, item.type);
        }
    }

}
