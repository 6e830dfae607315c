/*
 * Rows of app-usage records (AppUsage), newest first as the server sends them: icon, app name,
 * start time and how long it was used. Used by report.ui.ReportSummaryFragment and
 * UsageTimelineFragment, which page on with the id of getLastItem().
 */
package app.usage.timeline;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.data.AppUsage;
import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;
import app.util.sys.AppUtils;

public class TimelineAdapter extends BaseListAdapter<TimelineAdapter.RecordHolder, AppUsage> {

    public TimelineAdapter(ItemClickListener listener) {
        super(listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecordHolder(inflate(parent, R.layout.timeline_item), this);
    }

    /** The last record shown, or null while the list is empty. */
    public AppUsage getLastItem() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    /** One usage record. */
    public static class RecordHolder extends BaseViewHolder<AppUsage> {
        public final ImageView iconView;
        public final TextView nameView;
        public final TextView timeView;
        public final TextView durationView;

        public RecordHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.name);
            timeView = (TextView) itemView.findViewById(R.id.time);
            durationView = (TextView) itemView.findViewById(R.id.duration);
        }

        @Override
        public void bind(AppUsage data) {
            super.bind(data);
            com.bumptech.glide.Glide.with(iconView).load(data.icon).placeholder(R.color.divider).into(iconView);
            nameView.setText(data.name);
            timeView.setText(AppUtils.formatDateTime(data.start_time, false));
            durationView.setText(AppUtils.formatElapsedTime(data.duration));
        }
    }
}
