/*
 * Lists LockSchedule.TimeRange items in a RecyclerView. Each row shows a day label from ChatHelper
 * and the range text. Only a click on the value view, not the whole row, reports action 1, the
 * row's adapter position and the bound range to the holder's listener.
 */
package app.lock.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;

import core.chat.ChatHelper;

import app.lock.schedule.LockSchedule;

public class LockDurationAdapter extends BaseListAdapter {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflate(parent, R.layout.item_lock_duration);
        // The adapter itself is given to the holder as its click listener.
        return new DurationViewHolder(view,this);
    }

    /**
     * Used by bind to look up day labels through ChatHelper.getKeyLabel.
     */
    public Context context;
    public LockDurationAdapter(ItemClickListener listener, Context context) {
        super(listener);
        this.context = context;
    }

    public class DurationViewHolder extends BaseViewHolder {
        public TextView keyView;
        public TextView valueView;
        public DurationViewHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);
            keyView = itemView.findViewById(R.id.duration_key);
            valueView = itemView.findViewById(R.id.duration_value);
            valueView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(1, getAdapterPosition(), item);
                    }
                }
            });
        }

        @Override
        public void bind(Object data) {
            LockSchedule.TimeRange range = (LockSchedule.TimeRange)data;
            // Storing the range in item lets the click handler pass it to the listener.
            item = range;
            keyView.setText(ChatHelper.getKeyLabel(range.day, context));
            valueView.setText(range.timeRange);
        }
    }
}
