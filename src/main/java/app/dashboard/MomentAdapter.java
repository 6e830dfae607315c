package app.dashboard;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;

import app.recycler.BaseListAdapter;
import app.recycler.BaseViewHolder;
import app.recycler.ItemClickListener;
import app.data.Moment;
import app.util.sys.AppUtils;

/**
 * Row adapter for moments; every row uses the dash_item_moment layout and binds a Moment.
 */
public class MomentAdapter extends BaseListAdapter {

    public MomentAdapter(ItemClickListener itemClickListener) {
        super(itemClickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MomentViewHolder(inflate(parent, R.layout.dash_item_moment), this);
    }

    public static class MomentViewHolder extends BaseViewHolder {

        public final TextView timeView;
        public final TextView titleView;

        public MomentViewHolder(View itemView, ItemClickListener listener) {
            super(itemView, listener);
            timeView = itemView.findViewById(R.id.time);
            titleView = itemView.findViewById(R.id.title);
        }

        @Override
        public void bind(Object item) {
            // Items must be Moment instances; anything else throws ClassCastException here.
            Moment moment = (Moment) item;
            this.item = moment;
            timeView.setText(AppUtils.formatTime(moment.since));
            Resources res = itemView.getResources();
            // type 20 is the low battery notice
            if (moment.data.type == 20) {
                titleView.setText(res.getString(R.string.system_text, res.getString(R.string.battery_low)));
            } else {
                titleView.setText(itemView.getResources().getString(R.string.notice_text, moment.data.text));
            }
        }
    }
}
