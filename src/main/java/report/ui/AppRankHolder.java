/*
 * Binds one row of the app-usage ranking from an AppUsageData.AppStat: icon, name, formatted
 * duration and a progress bar driven by the stat's ratio. A tap on the row reports the bound stat
 * to the ItemClickListener as event 1, so bind must run before a click carries any data.
 */
package report.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import app.data.AppUsageData;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;
import app.util.sys.AppUtils;

public class AppRankHolder extends BaseViewHolder<AppUsageData.AppStat> {
    public View lineView;
    public ImageView iconView;
    public TextView nameView;
    public TextView durationView;
    public ProgressBar progressBar;

    public AppRankHolder(View itemView, ItemClickListener listener) {
        super(itemView, listener);
        lineView = itemView.findViewById(R.id.line);
        iconView = (ImageView) itemView.findViewById(R.id.icon);
        nameView = (TextView) itemView.findViewById(R.id.name);
        durationView = (TextView) itemView.findViewById(R.id.duration);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing fires until bind has stored a stat, and the position is always 0, so
                // listeners must go by the data argument.
                if (item != null & listener != null) {
                    listener.onItemClick(1, 0, item);
                }
            }
        });
    }

    /**
     * SummaryCallback calls this to drop the separator under the last visible top-app row.
     */
    public void setLineVisible(boolean visible) {
        lineView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bind(AppUsageData.AppStat data) {
        // The stat is kept in data before the views are filled so that the click handler reports
        // the same object.
        this.item = data;
        ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(iconView)
            .load(data.icon)
            .placeholder(R.color.divider))
            .into(iconView);

        nameView.setText(data.name);
        durationView.setText(AppUtils.formatElapsedTime(data.duration));

        // The ratio is truncated, and anything at or below zero becomes 1 so a tiny share still
        // shows a sliver: 0.4 casts to 0 and is shown as 1.
        int progress = (int) data.ratio;
        if (progress <= 0) progress = 1;
        progressBar.setProgress(progress);
    }
}
