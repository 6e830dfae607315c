/*
 * Lists trace summaries in a RecyclerView, one row per TraceBrief showing its date range and site.
 * Rows are inflated from trace_brief_item, and the adapter hands itself to each holder as its
 * click listener.
 */
package app.trace.ui;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.model.TraceBrief;
import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;

public class TraceBriefAdapter extends BaseListAdapter {

    public TraceBriefAdapter(ItemClickListener listener) {
        super(listener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TraceBriefViewHolder(inflate(parent, R.layout.trace_brief_item), this);
    }

    public static class TraceBriefViewHolder extends BaseViewHolder {
        public final TextView dateView;
        public final TextView siteView;

        public TraceBriefViewHolder(@NonNull View itemView, ItemClickListener listener) {
            super(itemView, listener);
            dateView = itemView.findViewById(R.id.date);
            siteView = itemView.findViewById(R.id.site);
        }

        @Override
        public void bind(Object data) {
            // Any other object type passed to bind fails this cast with a ClassCastException.
            TraceBrief traceBrief = (TraceBrief) data;
            // Keeps the bound object in the base holder's item field.
            item = traceBrief;
            Resources resources = itemView.getResources();
            // Start and end are both handed as format arguments to the date_range string resource.
            dateView.setText(resources.getString(R.string.date_range, traceBrief.start, traceBrief.end));
            siteView.setText(traceBrief.site);
        }
    }

}
